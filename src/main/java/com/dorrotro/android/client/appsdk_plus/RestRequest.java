/*
 * Builds the body of a REST request to the server. Callers chain the fluent setters, each of which
 * returns this, to fill the public fields, and toJSON turns the result into a Gson JsonObject. The
 * constructor fills locale up front, so every request carries one unless it is overwritten. clone
 * gives a shallow copy, so one request template can be copied and varied.
 */
package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.OperationType;
import com.dorrotro.android.client.appsdk.ResultType;

import java.util.Locale;
import java.util.Map;

public class RestRequest implements Cloneable
{
  public static class App
  {
    @Expose
    public String name;
  }

  public static class Device
  {
    @Expose
    public String id;
  }

  public static class Transaction
  {
    @Expose
    public String id;
  }

  public static class OobMode
  {
    @Expose
    public boolean qr;

    @Expose
    public AppSDKPlus.QRType qrType;

    @Expose
    public String webUrl;

    @Expose
    public boolean rawData;
  }

  @Expose
  public String oobRefId;

  @Expose
  public OobMode oobMode;

  @Expose
  public String oobStatusHandle;

  @Expose
  public String authenticatorName;

  @Expose
  public OperationType operation;

  @Expose
  public App app;

  @Expose
  public Device device;

  @Expose
  public String handle;

  @Expose
  public Transaction transaction;

  @Expose
  public String userName;

  @Expose
  public String locale;

  @Expose
  public Integer needDetails;

  @Expose
  public String displayName;

  @Expose
  public JsonArray regData;

  @Expose
  public JsonObject optionsData;

  @Expose
  public String authNotificationText;

  @Expose
  public String protocolFamily;

  @Expose
  public String requestType;

  @Expose
  public String nnlData;

  @Expose
  public String message;

  @Expose
  public Map<String, String> sessionData;

  @Expose
  public String additionalData;

  public String id;

  public RestRequest()
  {
    // The default Locale's string form uses underscores, so a device set to "en_US" sends "en-US".
    locale = Locale.getDefault().toString().replace("_", "-");
  }

  public RestRequest setOobRefId(String oobRefId)
  {
    this.oobRefId = oobRefId;
    return this;
  }

  /**
   * A new OobMode object is created on every call rather than being mutated, so calling this on a
   * clone leaves the original request's oobMode untouched.
   */
  public RestRequest setOobMode(boolean qr, AppSDKPlus.QRType qrType, String webUrl, boolean rawData)
  {
    this.oobMode = new OobMode();
    this.oobMode.qr = qr;
    this.oobMode.qrType = qrType;
    this.oobMode.webUrl = webUrl;
    this.oobMode.rawData = rawData;
    return this;
  }

  public RestRequest setOobStatusHandle(String oobStatusHandle)
  {
    this.oobStatusHandle = oobStatusHandle;
    return this;
  }

  public RestRequest setAuthenticatorName(String authenticatorName)
  {
    this.authenticatorName = authenticatorName;
    return this;
  }

  public RestRequest setOperation(OperationType operation)
  {
    this.operation = operation;
    return this;
  }

  public RestRequest setDisplayName(String displayName)
  {
    this.displayName = displayName;
    return this;
  }

  public RestRequest setOptionsData(JsonObject optionsData)
  {
    this.optionsData = optionsData;
    return this;
  }

  public RestRequest setAuthNotificationText(String authNotificationtext)
  {
    this.authNotificationText = authNotificationtext;
    return this;
  }

  public RestRequest setNnlData(String nnlData)
  {
    this.nnlData = nnlData;
    return this;
  }

  /**
   * A null message is rejected with FAILURE before anything is stored; an empty string is accepted
   * as it is.
   */
  public RestRequest setRequest(String req)
  {
    if(req == null)
      throw new AppSDKException(ResultType.FAILURE);

    this.message = req;
    return this;
  }

  public RestRequest setCorrelationId(String correlationId)
  {
    this.id = correlationId;
    return this;
  }

  /**
   * A new Gson instance is built on each call, and Gson omits null fields by default, so setters
   * that were never called leave no key in the output.
   */
  public JsonObject toJSON()
  {
    try
    {
      return new GsonBuilder()
              .registerTypeAdapter(SessionData.class, new SessionDataSerializer())
              .create().toJsonTree(this, RestRequest.class).getAsJsonObject();
    }catch(JsonParseException e){
      // Serialization failures surface as an AppSDKException with FAILURE, keeping the Gson cause.
      throw new AppSDKException(ResultType.FAILURE, e);
    }
  }

  /**
   * Object.clone copies field references only, so the clone shares the OobMode, JsonObject,
   * JsonArray and sessionData map instances with the original until a setter replaces them.
   */
  @Override
  public RestRequest clone()
  {
    try
    {
      return (RestRequest) super.clone();
    } catch (CloneNotSupportedException e){
      // Object.clone throws this only when Cloneable is not implemented, which this class
      // declares.
      throw new AppSDKException(ResultType.FAILURE, e);
    }
  }
}
