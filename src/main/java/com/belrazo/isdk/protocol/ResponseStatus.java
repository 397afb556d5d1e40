/*
 * Wraps an Answer and reports its outcome through four identical enums, plus its data under two
 * node types and its error fields.
 */
package com.belrazo.isdk.protocol;

import java.util.List;

/** A server answer as Sdk, Client and IsdkClient listeners read it. */
public class ResponseStatus {
    public enum Result { SUCCESS, ERROR, PENDING }
    public enum Code { SUCCESS, ERROR, PENDING }
    public enum Type { SUCCESS, ERROR, PENDING }
    public enum Status { SUCCESS, ERROR, PENDING }

    private final Answer answer;

    public ResponseStatus(Answer answer) {
        this.answer = answer;
    }

    /**
     * The values 0, 1 and 2 index SUCCESS, ERROR and PENDING in the declaration order each enum
     * shares, so reordering any enum's constants would change what the getters return.
     */
    private int state() {
        if (!answer.isCompleted()) {
            return 2;
        }
        return answer.isSuccess() ? 0 : 1;
    }

    public Result getResult() {
        return Result.values()[state()];
    }

    public Code getCode() {
        return Code.values()[state()];
    }

    public Type getType() {
        return Type.values()[state()];
    }

    public Status getStatus() {
        return Status.values()[state()];
    }

    public boolean isSuccess() {
        return answer.isSuccess();
    }

    public boolean isCompleted() {
        return answer.isCompleted();
    }

    public ResponseData getData() {
        return answer.data() == null ? null : new ResponseData(answer.data());
    }

    public DataNode getContent() {
        // The same "data" element as getData, viewed as a DataNode.
        return answer.data() == null ? null : new DataNode(answer.data());
    }

    /** A string array at the top of the answer, e.g. "data" when the answer is a list of ids. */
    public String[] getStringArray(String key) {
        // Reads from the whole answer object rather than its data, so {"data":["a","b"]} with key
        // "data" gives ["a","b"]; a single value gives one element, and a missing or null key
        // gives null.
        List<String> list = new ResponseData(answer.toJson()).strings(key);
        return list == null ? null : list.toArray(new String[0]);
    }

    public int getErrorCode() {
        return answer.getErrorCode();
    }

    public String getErrorMessage() {
        return answer.getErrorMessage();
    }

    @Override
    public String toString() {
        return answer.toString();
    }
}
