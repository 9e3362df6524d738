/*
 * Makes a 32-character random key from 64 characters; Instance holds one key for the life of the
 * process.
 */
package core

import java.security.SecureRandom

interface SecretKeyGenerator {
    val secretKey: String

    class Base : SecretKeyGenerator {
        /**
         * 26 + 26 + 10 + 2 gives 64 characters.
         */
        private val mAlphabet = ('A'..'Z') + ('a'..'z') + ('0'..'9') + '_' + '-'
        private val mRandom = SecureRandom()

        /**
         * Computed once per instance, so a Base always returns the same key.
         */
        override val secretKey = String(CharArray(32) { mAlphabet[mRandom.nextInt(mAlphabet.size)] })

        object Instance : SecretKeyGenerator by Base()
    }
}
