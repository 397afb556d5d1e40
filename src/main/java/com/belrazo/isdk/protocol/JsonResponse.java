package com.belrazo.isdk.protocol;

/** A server answer as SdkClient.ResponseHandler reads it with a JsonRequest. */
public class JsonResponse {
    public enum Status { SUCCESS, ERROR, PENDING }

    private final Answer answer;

    public JsonResponse(Answer answer) {
        this.answer = answer;
    }

    public Status getStatus() {
        if (!answer.isCompleted()) {
            return Status.PENDING;
        }
        return answer.isSuccess() ? Status.SUCCESS : Status.ERROR;
    }

    public JsonData getData() {
        return answer.data() == null ? null : new JsonData(answer.data());
    }

    public int getErrorCode() {
        return answer.getErrorCode();
    }

    public String getErrorMessage() {
        return answer.getErrorMessage();
    }

    /** The same answer as a Response, for handlers that read that form. */
    public Response toResponse() {
        return new Response(answer);
    }

    @Override
    public String toString() {
        return answer.toString();
    }
}
