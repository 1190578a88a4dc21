/*
 * Declares a Retrofit service whose three calls each POST a caller-built string body and return a
 * Call that sends nothing until the caller executes or enqueues it.
 */
package com.dorravio.android.request.login.biometric_login

import com.dorravio.android.request.login.biometric_login.model.BiometricRegistrationResponseObject
import com.dorravio.android.request.login.biometric_login.model.BiometricUnRegistrationResponseObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface BiometricAuthenticationAPI {

  /**
   * Login returns the raw reply string, while both registration calls map theirs to model objects.
   */
  @POST("/dorravio-api/BiomLogin")
  fun requestBiometricLogin(@Body body: String): Call<String>

  @POST("/dorravio-api/BiomReg")
  fun requestBiometricRegistration(@Body body: String): Call<BiometricRegistrationResponseObject>

  @POST("/dorravio-api/BiomUnreg")
  fun requestBiometricUnRegistration(@Body body: String): Call<BiometricUnRegistrationResponseObject>
}
