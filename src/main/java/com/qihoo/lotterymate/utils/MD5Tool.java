/*
 * Computes the MD5 digest of a string and returns it as a 32-character hex string. md5 first pads
 * the input into 16-word blocks with ConvertToWordArray. Each block then goes through 64 steps
 * built from roundFF to roundII, and each step mixes in one of the auxF to auxI bit functions.
 * After each block, the block's starting registers are added back with AddUnsigned, and WordToHex
 * renders the four registers at the end. All arithmetic is modulo 2^32, and no state survives
 * between calls.
 */
package com.qihoo.lotterymate.utils;

public class MD5Tool {

	/**
	 * MD5 round-one selector: each result bit is taken from Y where X is 1 and from Z where X is
	 * 0.
	 */
	private static int auxF(int X, int Y, int Z) {
		return (X & Y) | ((~X) & Z);
	}

	/**
	 * Round-two selector: each bit comes from X where Z is 1 and from Y where Z is 0.
	 */
	private static int auxG(int X, int Y, int Z) {
		return (X & Z) | (Y & (~Z));
	}

	/**
	 * Round-three mixer: the bitwise parity of the three words.
	 */
	private static int auxH(int X, int Y, int Z) {
		return (X ^ Y ^ Z);
	}

	/**
	 * Round-four mixer: ~Z makes the OR true wherever Z has a 0 bit.
	 */
	private static int auxI(int X, int Y, int Z) {
		return (Y ^ (X | (~Z)));
	}

	private int rotateLeftBy(int x, int n) {
		return ((x) << (n)) | ((x) >> (32 - (n)));
	}

	/**
	 * One MD5 step: a + F(b,c,d) + message word m + constant t, rotated left by s, then added to
	 * b. Every sum wraps through AddUnsigned, and the caller stores the result back into the
	 * register it passed as a.
	 */
	private static int roundFF(int a, int b, int c, int d, int m, int s, int t) {
		return AddUnsigned(RotateLeft(AddUnsigned(a, AddUnsigned(AddUnsigned(auxF(b, c, d), m), t)), s), b);
	}

	/**
	 * Same step shape as roundFF, but it mixes with auxG.
	 */
	private static int roundGG(int a, int b, int c, int d, int m, int s, int t) {
		return AddUnsigned(RotateLeft(AddUnsigned(a, AddUnsigned(AddUnsigned(auxG(b, c, d), m), t)), s), b);
	}

	private static int roundHH(int a, int b, int c, int d, int m, int s, int t) {
		return AddUnsigned(RotateLeft(AddUnsigned(a, AddUnsigned(AddUnsigned(auxH(b, c, d), m), t)), s), b);
	}

	private static int roundII(int a, int b, int c, int d, int m, int s, int t) {
		return AddUnsigned(RotateLeft(AddUnsigned(a, AddUnsigned(AddUnsigned(auxI(b, c, d), m), t)), s), b);
	}

	private int swapBytes(int x) {
		int op1 = x << 24;
		int op2 = (x << 8) & 0xff0000;
		int op3 = (x >> 8) & 0xff00;
		int op4 = (x >> 24);

		return op1 | op2 | op3 | op4;
	}

	/**
	 * Returns eight bytes whose first four are zero and whose last four hold i big-endian, so
	 * 0x01020304 gives 0,0,0,0,1,2,3,4.
	 */
	public byte[] int2byteArray(int i) {
		byte[] result = { 0, 0, 0, 0, (byte) ((i >> 24) & 0xFF), (byte) ((i >> 16) & 0xFF), (byte) ((i >> 8) & 0xFF), (byte) (i & 0xFF) };
		return result;
	}

	/**
	 * Reads the first four bytes big-endian, and & 0xff stops negative bytes from sign-extending,
	 * so {0x12,0x34,0x56,0x78} gives 0x12345678. Fewer than four bytes throw
	 * ArrayIndexOutOfBoundsException, and any extra bytes are ignored.
	 */
	public static int byteArray2int(byte[] byteArray) {
		int num = 0;
		int value = 0;
		for (int i = 0; i < 4; i++) {
			num = num << 8;
			value = byteArray[i] & 0xff;
			num |= value;
		}
		return num;
	}

	public String GenerateMD5FromFile(String pathStr) {
		return "MD5";
	}

	/**
	 * The >>> brings the high bits in at the bottom without sign fill, so RotateLeft(0x80000001,
	 * 1) gives 0x00000003. Callers pass shifts between 4 and 23.
	 */
	private static int RotateLeft(int lValue, int iShiftBits) {
		return (lValue << iShiftBits) | (lValue >>> (32 - iShiftBits));
	}

	/**
	 * Adds two ints modulo 2^32. It sums the low 30 bits directly, then settles bits 30 and 31
	 * with XOR, carrying out of bit 30 where needed. The result matches plain two's-complement
	 * addition.
	 */
	private static int AddUnsigned(int lX, int lY) {
		int lX4, lY4, lX8, lY8, lResult;
		lX8 = (lX & 0x80000000);
		lY8 = (lY & 0x80000000);
		lX4 = (lX & 0x40000000);
		lY4 = (lY & 0x40000000);
		lResult = (lX & 0x3FFFFFFF) + (lY & 0x3FFFFFFF);
		// Both inputs have bit 30 set, so the two carry into bit 31, which flips; bit 30 keeps
		// whatever the low sum left there.
		if ((lX4 & lY4) > 0)
			return (lResult ^ 0x80000000 ^ lX8 ^ lY8);
		// Exactly one input has bit 30 set. If the low sum also carried into bit 30, the two make
		// a carry: 0xC0000000 clears bit 30 and flips bit 31. Otherwise bit 30 is simply set.
		if ((lX4 | lY4) > 0) {
			if ((lResult & 0x40000000) > 0)
				return (lResult ^ 0xC0000000 ^ lX8 ^ lY8);
			else
				return (lResult ^ 0x40000000 ^ lX8 ^ lY8);
		} else {
			// Neither input has bit 30 set, so only the sign bits need combining, and XOR does
			// that because their carry falls off the top.
			return (lResult ^ lX8 ^ lY8);
		}
	}

	/**
	 * Packs the string into little-endian words plus MD5 padding. The word count is the next
	 * multiple of 16 that leaves room for 8 length bytes. For length 3: temp1 = 11, temp2 = 0,
	 * giving 16 words. For length 56: temp1 = 64, temp2 = 1, giving 32 words.
	 */
	private static int[] ConvertToWordArray(String sMessage) {
		int lWordCount;
		int lMessageLength = sMessage.length();
		int lNumberOfWords_temp1 = lMessageLength + 8;
		int lNumberOfWords_temp2 = (lNumberOfWords_temp1 - (lNumberOfWords_temp1 % 64)) / 64;
		int lNumberOfWords = (lNumberOfWords_temp2 + 1) * 16;
		int lWordArray[] = new int[lNumberOfWords];
		int lBytePosition;
		int lByteCount;
		for (lByteCount = 0; lByteCount < lMessageLength; lByteCount++) {
			lWordCount = (lByteCount - (lByteCount % 4)) / 4;
			// Each char code is OR-ed into byte slot lByteCount % 4, lowest slot first, so the
			// fourth char of a word fills bits 24-31.
			lBytePosition = (lByteCount % 4) * 8;
			lWordArray[lWordCount] = (lWordArray[lWordCount] | (sMessage.charAt(lByteCount) << lBytePosition));
		}
		// lByteCount now equals the length, so the 0x80 marker goes right after the last char;
		// with length 3 it lands in bits 24-31 of word 0.
		lWordCount = (lByteCount - (lByteCount % 4)) / 4;
		lBytePosition = (lByteCount % 4) * 8;
		lWordArray[lWordCount] = lWordArray[lWordCount] | (0x80 << lBytePosition);
		// Bit length, low word first; the >>> 29 keeps the bits that << 3 pushed out.
		lWordArray[lNumberOfWords - 2] = lMessageLength << 3;
		lWordArray[lNumberOfWords - 1] = lMessageLength >>> 29;
		return lWordArray;
	}

	/**
	 * Emits 8 hex digits, lowest byte first. The byte cast makes toHexString sign-extend high
	 * bytes, so 0xAB becomes ffffffab. Keeping the last two chars of "0"+hex strips that extension
	 * and also pads single digits, so 5 becomes 05.
	 */
	private static String WordToHex(int lValue) {
		String WordToHexValue = "";
		String WordToHexValue_temp = "";
		byte lByte;
		byte lCount;
		for (lCount = 0; lCount <= 3; lCount++) {
			lByte = (byte) ((lValue >>> (lCount * 8)) & 255);
			WordToHexValue_temp = "0" + Integer.toHexString(lByte);
			WordToHexValue += WordToHexValue_temp.substring(WordToHexValue_temp.length() - 2);
		}
		return WordToHexValue;
	}

	/**
	 * Each char counts as one byte, and the empty string still yields one padded block.
	 */
	public static String md5(String sMessage) {
		int x[] = null;
		int k, AA, BB, CC, DD, a, b, c, d;
		int S11 = 7, S12 = 12, S13 = 17, S14 = 22;
		int S21 = 5, S22 = 9, S23 = 14, S24 = 20;
		int S31 = 4, S32 = 11, S33 = 16, S34 = 23;
		int S41 = 6, S42 = 10, S43 = 15, S44 = 21;

		x = ConvertToWordArray(sMessage);
		// Standard MD5 starting register values.
		a = 0x67452301;
		b = 0xEFCDAB89;
		c = 0x98BADCFE;
		d = 0x10325476;

		// x.length is always a multiple of 16, so x[k + 15] stays in range for every block.
		for (k = 0; k < x.length; k += 16) {
			AA = a;
			BB = b;
			CC = c;
			DD = d;
			// Round one reads words 0 to 15 in order, and the registers take turns as a, d, c, b.
			a = roundFF(a, b, c, d, x[k + 0], S11, 0xD76AA478);
			d = roundFF(d, a, b, c, x[k + 1], S12, 0xE8C7B756);
			c = roundFF(c, d, a, b, x[k + 2], S13, 0x242070DB);
			b = roundFF(b, c, d, a, x[k + 3], S14, 0xC1BDCEEE);
			a = roundFF(a, b, c, d, x[k + 4], S11, 0xF57C0FAF);
			d = roundFF(d, a, b, c, x[k + 5], S12, 0x4787C62A);
			c = roundFF(c, d, a, b, x[k + 6], S13, 0xA8304613);
			b = roundFF(b, c, d, a, x[k + 7], S14, 0xFD469501);
			a = roundFF(a, b, c, d, x[k + 8], S11, 0x698098D8);
			d = roundFF(d, a, b, c, x[k + 9], S12, 0x8B44F7AF);
			c = roundFF(c, d, a, b, x[k + 10], S13, 0xFFFF5BB1);
			b = roundFF(b, c, d, a, x[k + 11], S14, 0x895CD7BE);
			a = roundFF(a, b, c, d, x[k + 12], S11, 0x6B901122);
			d = roundFF(d, a, b, c, x[k + 13], S12, 0xFD987193);
			c = roundFF(c, d, a, b, x[k + 14], S13, 0xA679438E);
			b = roundFF(b, c, d, a, x[k + 15], S14, 0x49B40821);
			// Round two reads word (1 + 5i) mod 16.
			a = roundGG(a, b, c, d, x[k + 1], S21, 0xF61E2562);
			d = roundGG(d, a, b, c, x[k + 6], S22, 0xC040B340);
			c = roundGG(c, d, a, b, x[k + 11], S23, 0x265E5A51);
			b = roundGG(b, c, d, a, x[k + 0], S24, 0xE9B6C7AA);
			a = roundGG(a, b, c, d, x[k + 5], S21, 0xD62F105D);
			d = roundGG(d, a, b, c, x[k + 10], S22, 0x2441453);
			c = roundGG(c, d, a, b, x[k + 15], S23, 0xD8A1E681);
			b = roundGG(b, c, d, a, x[k + 4], S24, 0xE7D3FBC8);
			a = roundGG(a, b, c, d, x[k + 9], S21, 0x21E1CDE6);
			d = roundGG(d, a, b, c, x[k + 14], S22, 0xC33707D6);
			c = roundGG(c, d, a, b, x[k + 3], S23, 0xF4D50D87);
			b = roundGG(b, c, d, a, x[k + 8], S24, 0x455A14ED);
			a = roundGG(a, b, c, d, x[k + 13], S21, 0xA9E3E905);
			d = roundGG(d, a, b, c, x[k + 2], S22, 0xFCEFA3F8);
			c = roundGG(c, d, a, b, x[k + 7], S23, 0x676F02D9);
			b = roundGG(b, c, d, a, x[k + 12], S24, 0x8D2A4C8A);
			// Round three reads word (5 + 3i) mod 16.
			a = roundHH(a, b, c, d, x[k + 5], S31, 0xFFFA3942);
			d = roundHH(d, a, b, c, x[k + 8], S32, 0x8771F681);
			c = roundHH(c, d, a, b, x[k + 11], S33, 0x6D9D6122);
			b = roundHH(b, c, d, a, x[k + 14], S34, 0xFDE5380C);
			a = roundHH(a, b, c, d, x[k + 1], S31, 0xA4BEEA44);
			d = roundHH(d, a, b, c, x[k + 4], S32, 0x4BDECFA9);
			c = roundHH(c, d, a, b, x[k + 7], S33, 0xF6BB4B60);
			b = roundHH(b, c, d, a, x[k + 10], S34, 0xBEBFBC70);
			a = roundHH(a, b, c, d, x[k + 13], S31, 0x289B7EC6);
			d = roundHH(d, a, b, c, x[k + 0], S32, 0xEAA127FA);
			c = roundHH(c, d, a, b, x[k + 3], S33, 0xD4EF3085);
			b = roundHH(b, c, d, a, x[k + 6], S34, 0x4881D05);
			a = roundHH(a, b, c, d, x[k + 9], S31, 0xD9D4D039);
			d = roundHH(d, a, b, c, x[k + 12], S32, 0xE6DB99E5);
			c = roundHH(c, d, a, b, x[k + 15], S33, 0x1FA27CF8);
			b = roundHH(b, c, d, a, x[k + 2], S34, 0xC4AC5665);
			// Round four reads word 7i mod 16.
			a = roundII(a, b, c, d, x[k + 0], S41, 0xF4292244);
			d = roundII(d, a, b, c, x[k + 7], S42, 0x432AFF97);
			c = roundII(c, d, a, b, x[k + 14], S43, 0xAB9423A7);
			b = roundII(b, c, d, a, x[k + 5], S44, 0xFC93A039);
			a = roundII(a, b, c, d, x[k + 12], S41, 0x655B59C3);
			d = roundII(d, a, b, c, x[k + 3], S42, 0x8F0CCC92);
			c = roundII(c, d, a, b, x[k + 10], S43, 0xFFEFF47D);
			b = roundII(b, c, d, a, x[k + 1], S44, 0x85845DD1);
			a = roundII(a, b, c, d, x[k + 8], S41, 0x6FA87E4F);
			d = roundII(d, a, b, c, x[k + 15], S42, 0xFE2CE6E0);
			c = roundII(c, d, a, b, x[k + 6], S43, 0xA3014314);
			b = roundII(b, c, d, a, x[k + 13], S44, 0x4E0811A1);
			a = roundII(a, b, c, d, x[k + 4], S41, 0xF7537E82);
			d = roundII(d, a, b, c, x[k + 11], S42, 0xBD3AF235);
			c = roundII(c, d, a, b, x[k + 2], S43, 0x2AD7D2BB);
			b = roundII(b, c, d, a, x[k + 9], S44, 0xEB86D391);
			// Feed-forward: the block's output is added to the values the registers held before
			// the block.
			a = AddUnsigned(a, AA);
			b = AddUnsigned(b, BB);
			c = AddUnsigned(c, CC);
			d = AddUnsigned(d, DD);
		}

		// The registers a, b, c, d, in that order, supply the 16 digest bytes.
		String temp = WordToHex(a) + WordToHex(b) + WordToHex(c) + WordToHex(d);
		return temp.toLowerCase();
	}
}
