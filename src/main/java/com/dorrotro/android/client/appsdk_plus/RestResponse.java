/*
 * Holds a server reply. fromJSON parses text or a parsed tree into this object, with a custom
 * deserializer for SessionData. getResultType maps the string statusCode onto the SDK's ResultType
 * values, and toJSON converts the object back into a JsonObject.
 */
package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;

public class RestResponse
{
  public static class ModeResult
  {
    @Expose
    public String rawData;

    @Expose
    public QrCode qrCode;

  }

  public static class QrCode
  {
    @Expose
    public String qrImage;
  }

  @Expose
  public String statusCode;

  @Expose
  public JsonObject additionalInfo;

  @Expose
  public JsonObject additionalErrorInfo;

  @Expose
  public JsonArray registrations;

  @Expose
  public JsonArray pendingAuths;

  @Expose
  public String userName;

  @Expose
  public JsonObject push;

  @Expose
  public String oobStatusHandle;

  @Expose
  public ModeResult modeResult;

  @Expose
  public SessionData sessionData;

  @Expose
  public String returnURL;

  @Expose
  public String additionalData;

  @Expose
  public String message;

  public String id;
  public Long serverProcessingTime;

  /**
   * A missing code and any code not listed map to SERVER_ERROR. Matching is exact on the string,
   * so "4002" gives SUCCESS and "4401" gives USER_NOT_RESPONSIVE, while " 4000" would fall to the
   * default.
   */
  public ResultType getResultType()
  {
    if(statusCode == null)
      return ResultType.SERVER_ERROR;

    switch(statusCode)
    {
      case "4000":
      case "4002":
      case "4004":
      case "4005":
      return ResultType.SUCCESS;

      case "4400":
      return ResultType.SERVER_REG_NOT_FOUND;

      case "4430":
      return ResultType.SERVER_USER_NOT_FOUND;

      case "4450":
      return ResultType.CANCELED;

      case "4001":
      return ResultType.SERVER_UVI_NOT_MATCH;

      case "4403":
      return ResultType.SERVER_VERIFICATION_ERROR;

      case "4401":
      case "4402":
      return ResultType.USER_NOT_RESPONSIVE;

      default:
      return ResultType.SERVER_ERROR;
    }
  }

  public JsonObject toJSON()
  {
    try
    {
      return new GsonBuilder()
              .registerTypeAdapter(SessionData.class, new SessionDataSerializer())
              .create().toJsonTree(this, RestResponse.class).getAsJsonObject();
    }catch(JsonParseException e){
      throw new AppSDKException(ResultType.SERVER_ERROR, e);
    }
  }

  /**
   * The argument must be non-null. An empty string yields a blank response whose null statusCode
   * makes getResultType report SERVER_ERROR.
   */
  public static RestResponse fromJSON(String json)
  {
    if(json.isEmpty())
      return new RestResponse();

    try
    {
      // Malformed text throws a JsonParseException subtype and becomes SERVER_ERROR here. The
      // nested overload throws AppSDKException with INVALID_SERVER_RESPONSE for mapping failures,
      // and that exception passes through this catch unchanged.
      return fromJSON(JsonParser.parseString(json).getAsJsonObject());
    }catch(JsonParseException e){
      throw new AppSDKException(ResultType.SERVER_ERROR, e);
    }
  }

  public static RestResponse fromJSON(JsonObject json)
  {
    try
    {
      return new GsonBuilder()
              .registerTypeAdapter(SessionData.class, new SessionDataDeserializer())
              .create().fromJson(json, RestResponse.class);
    }catch(JsonParseException e){
      throw new AppSDKException(ResultType.INVALID_SERVER_RESPONSE, e);
    }
  }

  public RestResponse() {}
}
