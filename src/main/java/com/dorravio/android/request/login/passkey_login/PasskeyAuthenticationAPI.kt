/*
 * Retrofit endpoints for passkey registration, JWT token generation and login, each a POST whose
 * body is a JSON string the caller has already prepared. The first two parse into response models,
 * while login returns its body as a plain String.
 */
package com.dorravio.android.request.login.passkey_login

import com.dorravio.android.request.login.passkey_login.model.PasskeyJwtTokenResponseObject
import com.dorravio.android.request.login.passkey_login.model.PasskeyRegistrationResponseObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface PasskeyAuthenticationAPI {
    @POST("/dorravio-api/PasskeyReg")
    fun requestPasskeyRegistration(@Body jsonString: String): Call<PasskeyRegistrationResponseObject>

    @POST("/dorravio-api/PasskeyGenJWTToken")
    fun requestPasskeyJwtToken(@Body jsonString: String): Call<PasskeyJwtTokenResponseObject>

    @POST("/dorravio-api/PasskeyLogin")
    fun requestPasskeyLogin(@Body jsonString: String): Call<String>
}
