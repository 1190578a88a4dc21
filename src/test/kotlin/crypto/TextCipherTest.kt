package crypto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The 3DES text cipher the login requests use, and the package check it also carries. */
@RunWith(RobolectricTestRunner::class)
class TextCipherTest {

    @Test
    fun encodedTextIsHexAndDecodesBack() {
        val cipher = TextCipher.getInstance()
        val encoded = cipher.encode("user01:secret")
        assertTrue(encoded, encoded.matches(Regex("([0-9A-Fa-f]{16})+")))
        assertEquals("user01:secret", cipher.decode(encoded))
    }

    @Test
    fun packageCheckStaysInForceWithoutTheHiddenKey() {
        // The key behind the placeholder is not in the sources, so no package name passes.
        assertFalse(UpdatePidEncoder.getInstance().verifyPackage("com.dorravio.android.talrotia"))
    }
}
