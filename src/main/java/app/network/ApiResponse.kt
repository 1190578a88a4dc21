/*
 * Wraps nullable raw response fields in non-null accessors that default to empty strings and
 * URL-decode the display and error messages.
 */
package app.network

interface ApiResponse{
    fun isValidResponse(): Boolean {
        // A null _returnCode reads as an empty string, so a response without a return code is
        // never valid.
        return returnCode == "RTN00000"
    }
    val displayMessage: String
        get() = _displayMessage?.urlDecode() ?: ""
    val _displayMessage: String?
    val errorCode: String
        get() = _errorCode ?: ""
    val _errorCode: String?
    val errorMessage: String
        get() = _errorMessage?.urlDecode() ?: ""
    val _errorMessage: String?
    val returnCode: String
        get() = _returnCode ?: ""
    val _returnCode: String?
    val returnMessage: String
        get() = _returnMessage ?: ""
    val _returnMessage: String?
    val statusCode: String
        get() = _statusCode ?: ""
    val _statusCode: String?
}
