/*
 * Gson model of a JSON error body, read after HTTP failures. The downloader checks the first error
 * detail's reason and shows getDisplayMessage to the user.
 */
package com.cylenex.drive;

import com.google.gson.annotations.SerializedName;

public final class JsonErrorResponse {
   /**
    * Being of this same type, it lets a top-level object hold a nested "error" object carrying its
    * own code, message and errors.
    */
   @SerializedName("error")
   private JsonErrorResponse error;
   @SerializedName("errors")
   private ErrorDetail[] errors;
   @SerializedName("code")
   private int code;
   @SerializedName("message")
   private String message;

   public final JsonErrorResponse getError() {
      return this.error;
   }

   public final ErrorDetail[] getErrors() {
      return this.errors;
   }

   public final int getCode() {
      return this.code;
   }

   public final String getMessage() {
      return this.message;
   }

   /**
    * Formats as "message (code)". For example, message "Rate Limit Exceeded" with code 403 gives
    * "Rate Limit Exceeded (403)".
    */
   public final String getDisplayMessage() {
      return String.format("%s (%s)", this.message, this.code);
   }

   public static final class ErrorDetail {
      @SerializedName("domain")
      private String domain;
      @SerializedName("reason")
      private String reason;
      @SerializedName("message")
      private String message;

      public final String getReason() {
         return this.reason;
      }
   }
}
