/*
 * Wraps an Answer for callers that read status, data and errors; every getter reads through the
 * Answer, so the first one can block until the answer arrives or times out.
 */
package com.belrazo.isdk.protocol;

/** A server answer as BinderSdk and SdkClient listeners read it. */
public class Response {
    public enum Status { SUCCESS, ERROR, PENDING }

    private final Answer answer;

    public Response(Answer answer) {
        this.answer = answer;
    }

    public Status getStatus() {
        // A "PENDING" code gives PENDING, "SUCCESS" gives SUCCESS, and any other or missing code
        // gives ERROR.
        if (!answer.isCompleted()) {
            return Status.PENDING;
        }
        return answer.isSuccess() ? Status.SUCCESS : Status.ERROR;
    }

    public boolean isSuccess() {
        return answer.isSuccess();
    }

    public boolean isSuccessful() {
        return answer.isSuccess();
    }

    public boolean isCompleted() {
        return answer.isCompleted();
    }

    public DataNode getData() {
        // Null when the answer has no "data" or it is JSON null; getContent wraps the same
        // element.
        return answer.data() == null ? null : new DataNode(answer.data());
    }

    public ContentNode getContent() {
        return answer.data() == null ? null : new ContentNode(answer.data());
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
