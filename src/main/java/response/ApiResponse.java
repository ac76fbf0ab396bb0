/*
 * Common envelope of every API answer. Gson fills the error code and message from their JSON keys.
 */
package response;

import com.google.gson.annotations.SerializedName;

/**
 * Base of every answer of the shop API. The envelope fields sit beside the answer's own fields;
 * a missing or 0 error code means success.
 */
public class ApiResponse {

    /**
     * Boxed so that a missing key stays null, which is distinct from an explicit 0.
     */
    @SerializedName("errorCode")
    private Integer errorCode;

    @SerializedName("errorMessage")
    private String errorMessage;

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
