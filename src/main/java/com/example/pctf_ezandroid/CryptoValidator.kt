/*
 * Checks an 8-character input by running it through a fixed byte transform (E) and comparing the
 * 8-byte result against stored byte arrays and a derived key, returning an integer code that
 * callers map to text. validate first screens literal strings, then encodes the input, stores the
 * encoding in lastEnc and a check byte in gate, and compares with constantTimeEquals. F must run
 * after validate: it reuses lastEnc as the key, builds a keystream from it and unscrambles FC_HEX
 * into a UTF-8 string. f turns codes other than 0 and 1 into fixed texts. All state lives in this
 * singleton object, so each validate call that reaches E replaces what F will read.
 */
package com.example.pctf_ezandroid

object CryptoValidator {

    private const val FC_HEX =
        "288EC0208CDB3A3CCC4BF6B5B2731E7E2B66096270417B26D9405A5607ACB471861DD07437A4F46F75600550"

    /**
     * Set by validate only for inputs that reach E; it stays null until then, and F returns its
     * failure text while it is null.
     */
    private var lastEnc: ByteArray? = null
    /**
     * Derived from lastEnc as (0xA5 + (enc[0] xor enc[7])) and 0xff; F recomputes it to check that
     * the two are in step.
     */
    private var gate: Int = 0

    /** Nibble substitution table; nibblePermInv is its inverse */
    private val nibblePerm =
        intArrayOf(0, 12, 5, 8, 1, 10, 2, 15, 14, 3, 11, 4, 9, 7, 6, 13)

    /**
     * Built so that nibblePermInv[nibblePerm[i]] == i; for example nibblePerm[1] = 12 gives
     * nibblePermInv[12] = 1. F uses it to undo the substitution.
     */
    private val nibblePermInv = IntArray(16).also { p ->
        for (i in 0..15) p[nibblePerm[i]] = i
    }

    /** Real key = XOR(rcSeed, v), v=(i*13+90)&0xff */
    private val rcSeed =
        intArrayOf(0xd7, 0x1f, 0xdf, 0xb8, 0xbd, 0x9d, 0xcd, 0x69)

    private val k2025PCTF = byteArrayOf(0xF5.toByte(), 0xF4.toByte(), 0xD8.toByte(), 0x93.toByte(), 0xA4.toByte(), 0x44, 0xEE.toByte(), 0x8D.toByte())
    private val kPCTF2025 = byteArrayOf(0x9E.toByte(), 0x90.toByte(), 0x37, 0x1D, 0x6B, 0x03, 0xF2.toByte(), 0xE1.toByte())
    private val kNearMiss = byteArrayOf(0x3D, 0x78, 0xAB.toByte(), 0x39, 0x33, 0x06, 0x65, 0xD2.toByte())

    private fun constantTimeEquals(a: ByteArray, b: ByteArray): Boolean {
        if (a.size != b.size) return false
        var diff = 0
        for (i in a.indices) {
            // Collects every differing bit into diff instead of returning at the first mismatch,
            // so the loop always runs over the full length; arrays of unequal size return false at
            // once.
            diff = diff or ((a[i].toInt() and 0xff) xor (b[i].toInt() and 0xff))
        }
        return diff == 0
    }

    private fun rcKey(): ByteArray {
        val out = ByteArray(rcSeed.size)
        for (i in out.indices) {
            // v steps by 13 from 90: i = 0 gives 90, i = 1 gives 103 and i = 7 gives 181, so no
            // value reaches 256.
            val v = (i * 13 + 90) and 0xff
            out[i] = (rcSeed[i] xor v).toByte()
        }
        return out
    }

    fun E(s: String): ByteArray {
        // Length is counted in chars; the empty array returned here never equals any of the 8-byte
        // targets.
        if (s.length != 8) return ByteArray(0)
        val v4 = ByteArray(8)
        // These are UTF-8 bytes, so a non-ASCII char yields more than 8 bytes, and only the first
        // 8 are read below.
        val bytes = s.encodeToByteArray()

        for (i in 0..7) {
            val ch = bytes[i].toInt() and 0xff
            // The per-position XOR key rises by 2, from 0x67 at i = 0 up to 0x75 at i = 7.
            val k = (0x67 + i * 2) and 0xff
            v4[i] = (ch xor k).toByte()
        }

        for (i in 0..7) {
            val x = v4[i].toInt() and 0xff
            // Rotates each byte left by 2, so 0xC1 becomes 0x07.
            v4[i] = (((x shl 2) or (x ushr 6)) and 0xff).toByte()
        }

        for (i in 0..7) {
            val x = v4[i].toInt() and 0xff
            // Subtracts a position offset and wraps to a byte, multiplies by 5, then subtracts
            // 0x17 and wraps again.
            val t = ((x - i * 5 + 0x0B) and 0xff) * 5
            v4[i] = ((t - 0x17) and 0xff).toByte()
        }

        for (i in 0..7) {
            val x = v4[i].toInt() and 0xff
            val k = ((0xBB - i) and 0xff) xor ((0x44 + i * 3) and 0xff) xor
                    ((0x88 - i * 2) and 0xff) xor ((0xDD + i * 4) and 0xff)
            v4[i] = (x xor k).toByte()
        }

        // Works on the pairs (0,7), (1,6), (2,5) and (3,4): both nibbles of each byte go through
        // nibblePerm, and each pair swaps low nibbles, so v4[j] keeps its own high nibble and
        // takes its partner's low nibble.
        for (j in 0..3) {
            val t = v4[j].toInt() and 0xff
            val ov = v4[7 - j].toInt() and 0xff
            val thi = (t ushr 4) and 0x0F
            val tlo = t and 0x0F
            val ohi = (ov ushr 4) and 0x0F
            val olo = ov and 0x0F
            val h = nibblePerm[thi]
            val l = nibblePerm[tlo]
            val oh = nibblePerm[ohi]
            val ol = nibblePerm[olo]
            v4[j] = ((h shl 4) or ol).toByte()
            v4[7 - j] = ((oh shl 4) or l).toByte()
        }

        for (i in 0..7) {
            var x = v4[i].toInt() and 0xff
            // k = 2i² mod 256, so i = 7 gives 98.
            val k = (i * i * 2) % 256
            x = (x - k) and 0xff
            x = x xor ((0x77 + i) and 0xff)
            // Swaps the two nibbles, so 0x3C becomes 0xC3.
            x = ((x shl 4) or (x ushr 4)) and 0xff
            v4[i] = x.toByte()
        }
        return v4
    }

    /**
     * Returns:
     * 1 = real success
     * 0 = plain fail
     * 36-39 = decoy inputs
     * 42 = decoy input
     * 50,52 = decoy pool messages
     * 51 = near miss
     */
    fun validate(input: String): Int {
        // Every input that passes the length check and the literal checks goes on to update
        // lastEnc and gate.
        if (input.length != 8) return 0

        // These literal checks run in this order before any encoding, so the first match wins and
        // these inputs leave lastEnc unchanged.
        if (input == "2025PCTF") return 36
        if (input.startsWith("2025")) return 37
        if (input.contains("PCTF", ignoreCase = true)) return 38
        if (input == "PCTF2025") return 39

        if (input == "YNPcz3") return 42

        dummy1(input)
        dummy2(input)

        val enc = E(input)
        val real = rcKey()

        lastEnc = enc
        val s = (enc[0].toInt() and 0xff) xor (enc[7].toInt() and 0xff)
        // For s = 0x5B the sum is 0x100, which wraps to a gate of 0x00.
        gate = (0xA5 + s) and 0xff

        // Three fixed encodings are tested before the derived key, and each gives its own code.
        if (constantTimeEquals(enc, k2025PCTF)) return 50
        if (constantTimeEquals(enc, kPCTF2025)) return 52
        if (constantTimeEquals(enc, kNearMiss)) return 51

        return if (constantTimeEquals(enc, real)) 1 else 0
    }

    fun v(input: String) = validate(input)

    fun F(): String {
        // Without an earlier validate call that reached E, only the failure text is returned.
        val enc = lastEnc ?: return "验证失败，请重试"
        val s = (enc[0].toInt() and 0xff) xor (enc[7].toInt() and 0xff)
        val g2 = (0xA5 + s) and 0xff
        if (g2 != gate) return "验证失败，请重试"

        val cipher = fromHex(FC_HEX)
        // The 8-byte encoding of the last input is the key, so the output depends on what validate
        // last encoded.
        val key = enc

        val ks = keystream(key, cipher.size)
        val out = ByteArray(cipher.size)
        for (i in cipher.indices) {
            val c = cipher[i].toInt() and 0xff
            // Steps run in reverse order: undo nibblePerm on both nibbles, XOR the keystream byte,
            // swap nibbles, then XOR a position byte, which is 0x5D at i = 0 and 0x7C at i = 1.
            val ch = (nibblePermInv[(c ushr 4) and 0x0F] shl 4) or nibblePermInv[c and 0x0F]
            var x = ((ks[i].toInt() and 0xff) xor (ch and 0xff)) and 0xff
            x = swapN(x)
            val k = (i * 31 + 0x5D) and 0xff
            x = (x xor k) and 0xff
            out[i] = x.toByte()
        }
        return String(out, Charsets.UTF_8)
    }

    /** Decoy PCTF messages for the fake result codes; picked by input hash */
    fun f(code: Int, input: String): String {
        val failMsgs = listOf(
            "恭喜，PCTF{this_is_fake_flag_1}",
            "恭喜，PCTF{fake_flag_2_here}",
            "恭喜，PCTF{try_harder_friend}",
            "恭喜，PCTF{almost_there_but_not}",
            "恭喜，PCTF{dead_end_cipher_bank}",
            "恭喜，PCTF{nope_wrong_way}",
            "恭喜，PCTF{one_char_off_keep_going}",
        )
        return when (code) {
            // The index is the absolute hash modulo the 7 entries; codes 50 and 52 hash the
            // reversed input and 36 to 39 hash the input as typed, so one code can give different
            // texts for different inputs.
            50, 52 -> failMsgs[Math.abs(input.reversed().hashCode()) % failMsgs.size]
            36, 37, 38, 39 -> failMsgs[Math.abs(input.hashCode()) % failMsgs.size]
            42, 51 -> "恭喜，PCTF{one_char_off_keep_going}"
            else -> "恭喜，PCTF{nope_wrong_way}"
        }
    }

    private fun swapN(x: Int): Int {
        val v = x and 0xff
        return (((v shl 4) or (v ushr 4)) and 0xff)
    }

    private fun keystream(key: ByteArray, n: Int): ByteArray {
        var s = 0
        // Folds every key byte into a 32-bit seed; Int arithmetic wraps on overflow.
        for (b in key) s = (s * 214013 + 2531011) xor (b.toInt() and 0xff)
        val out = ByteArray(n)
        for (i in 0 until n) {
            s = (s * 1664525 + 1013904223)
            // Each step advances a linear congruential state and mixes it with shifts; only the
            // low byte of the result is used.
            val z = s xor (s ushr 7) xor (s shl 13)
            val b1 = z and 0xff
            // key[i and 7] cycles over the first 8 key bytes, so the key must hold at least 8.
            val kb = key[i and 7].toInt() and 0xff
            val swapped = (nibblePerm[(kb ushr 4) and 0x0F] shl 4) or nibblePerm[kb and 0x0F]
            val b2 = swapped and 0xff
            // This gives 0x29 at i = 0 and 0x72 at i = 1.
            val b3 = ((i * 73) + 0x29) and 0xff
            out[i] = (b1 xor b2 xor b3).toByte()
        }
        return out
    }

    private fun fromHex(h: String): ByteArray {
        val s = h.trim()
        val out = ByteArray(s.length / 2)
        var i = 0
        var k = 0
        while (i < s.length) {
            // Expects an even count of hex digits; with an odd length, substring throws at the
            // last step.
            val b = s.substring(i, i + 2).toInt(16)
            out[k++] = b.toByte()
            i += 2
        }
        return out
    }

    private fun dummy1(s: String): Boolean {
        var sum = 0
        for (b in s.encodeToByteArray()) sum = (sum + (b.toInt() and 0xff)) and 0xff
        return ((sum xor 0xA5) % 3) == 0
    }

    private fun dummy2(s: String): Int {
        var x = 1
        for (c in s) x = (x * (17 + c.code)) and 0xffff
        return x
    }
}
