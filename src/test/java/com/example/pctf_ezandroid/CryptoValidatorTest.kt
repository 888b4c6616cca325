/*
 * Unit tests pin down what CryptoValidator returns. validate gives 0 for any code that is not
 * eight characters long, and for an eight-character code that matches none of the known patterns.
 * Three literal patterns give the fixed results 36, 37 and 38. The tests also check how f's
 * message depends on its code and input together.
 */
package com.example.pctf_ezandroid

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class CryptoValidatorTest {
    @Test
    fun codeThatIsNotEightCharactersLongFails() {
        for (input in listOf("", "abcdefg", "2025PCTF!", "YNPcz3")) {
            // The input is passed as the assertion message, so a failure names the string that
            // broke.
            assertEquals(input, 0, CryptoValidator.validate(input))
        }
        assertEquals(0, CryptoValidator.E("abcdefghi").size)
    }

    @Test
    fun literalDecoysAreCheckedInOrder() {
        // "2025PCTF" also contains "PCTF" but gets 36, not 38, so the pattern checked first wins.
        assertEquals(36, CryptoValidator.validate("2025PCTF"))
        assertEquals(37, CryptoValidator.validate("2025abcd"))
        assertEquals(38, CryptoValidator.validate("abPCTFcd"))
        // The lowercase form still gives 38, so that pattern is matched without regard to case.
        assertEquals(38, CryptoValidator.validate("abpctfcd"))
        assertEquals(0, CryptoValidator.validate("abcdefgh"))
    }

    @Test
    fun decoyMessageDependsOnCodeAndInput() {
        // Pairs that differ in both arguments can still produce the same message.
        assertEquals(CryptoValidator.f(42, "a"), CryptoValidator.f(51, "b"))
        assertEquals(CryptoValidator.f(0, "a"), CryptoValidator.f(99, "b"))
        // With the input held fixed, changing only the code changes the message.
        assertNotEquals(CryptoValidator.f(42, "a"), CryptoValidator.f(0, "a"))
        assertEquals(CryptoValidator.f(36, "2025PCTF"), CryptoValidator.f(39, "2025PCTF"))
        assertEquals(CryptoValidator.f(36, "2025abcd"), CryptoValidator.f(50, "dcba5202"))
        assertEquals(CryptoValidator.f(50, "abPCTFcd"), CryptoValidator.f(52, "abPCTFcd"))
    }
}
