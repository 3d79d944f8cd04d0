/*
 * Computes the MD5 digest of a string's bytes and returns it as 32 uppercase hex characters.
 * getMD5ofStr resets the state and passes the bytes to updateBlock. updateBlock collects partial
 * 64-byte blocks in buffer and calls transformBlock for each full block. finish then adds the
 * padding and the bit length, and writes the four state words little-endian into digest. Words are
 * held in longs, and only their low 32 bits reach the output. Each call reuses the state, count,
 * buffer and digest fields, so one instance must not hash on two threads at once.
 */
package com.syvitia.util;

public class MD5 {

	// MD5
	static final int SHIFT_R1_A = 7; // 第一轮位移位数
	static final int SHIFT_R1_B = 12;
	static final int SHIFT_R1_C = 17;
	static final int SHIFT_R1_D = 22;

	static final int SHIFT_R2_A = 5; // 第二轮位移位数
	static final int SHIFT_R2_B = 9;
	static final int SHIFT_R2_C = 14;
	static final int SHIFT_R2_D = 20;

	static final int SHIFT_R3_A = 4; // 第三轮位移位数
	static final int SHIFT_R3_B = 11;
	static final int SHIFT_R3_C = 16;
	static final int SHIFT_R3_D = 23;

	static final int SHIFT_R4_A = 6; // 第四轮位移位数
	static final int SHIFT_R4_B = 10;
	static final int SHIFT_R4_C = 15;
	static final int SHIFT_R4_D = 21;

	// MD5的标准用信息的结尾字节长度为8个字节(64位)来填充
	// 把信息(Message)扩展至N*512+448,即N*64+56个字节（N为正整数）
	// 填充规则：首位为1，后面全为0；如果只差64位就填满N*512位,则为留下填充，故信息郡扩展至N*512+512位
	// PADDING的第一个字节为0x80,其他字节均为0
	static final byte[] PADDING = { (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * This holds the result of the latest getMD5ofStr call and is overwritten by each call.
	 */
	public String digestHexStr; // 以16进制打印消息摘要

	/**
	 * 获取字符串的md5值
	 * 
	 * @param myinfo
	 * @return
	 */
	public String getMD5ofStr(String myinfo) {
		// Resetting first lets one instance hash many strings; without it, count and state would
		// carry over from the previous call.
		reset();
		// getBytes uses the platform's default charset, so non-ASCII text can hash differently on
		// platforms with different defaults.
		byte[] srcBytes = myinfo.getBytes();
		updateBlock(srcBytes, srcBytes.length);
		finish();
		digestHexStr = "";
		// Sixteen bytes at two hex digits each give 32 characters. For example, the empty string
		// yields D41D8CD98F00B204E9800998ECF8427E.
		for (int i = 0; i < 16; i++)
			digestHexStr += byteHEX(digest[i]);

		return digestHexStr;
	}

	private long[] state = new long[4]; // 装载4个初始链接变量的数组
	private long[] count = new long[2]; // 用于记录信息的位数,也就是bit数, 由于bit数可能非常大,因此需要记录两个整型数
	private byte[] buffer = new byte[64]; // 用于存放信息的缓冲区
	private byte[] digest = new byte[16]; // 存放信息摘要

	public MD5(){
		// 调用默认的重置算法
		reset();
	}

	// MD5初始化
	private void reset() {
		// MD5的4个初始链接变量：
		count[0] = 0;
		// Clearing the bit count also makes updateBlock fill buffer from offset 0. Bytes left in
		// buffer by an earlier call are overwritten before they are read.
		count[1] = 0;
		state[0] = 0x67452301L; // 十进制为1732584193
		state[1] = 0xeFCDAB89L; // 无符号的十进制为4023233417，强制添加L，表示是long类型
		state[2] = 0x98BADCFEL; // 无符号的十进制为2562383102
		state[3] = 0x10325476L; // 十进制为271733878
	}

	/**
	 * 
	 * @param a
	 *            其实链接变量
	 * @param b
	 *            ，c，d是其他变量
	 * @param c
	 * @param d
	 * @param x
	 *            是当前数据分组
	 * @param s
	 *            是左移的位数
	 * @param ac
	 *            是表T的第i个元素，是描述字的一个32位的伪随机数
	 * @return
	 */

	// FF, GG, HH, and II transformations
	// for rounds 1, 2, 3, and 4

	// 在形式上，MD5就是分四轮，每轮做16次
	// 类似下面的来完成的：
	// 第一轮
	// a=b+((a+F(b, c, d)+x[k]+ti)<<s)
	// b=c+((b+F(c, d, a)+x[k]+ti)<<s)
	// c=d+((c+F(d, a, b)+x[k]+ti)<<s)
	// d=a+((d+F(a, b, c)+x[k]+ti)<<s)

	private long stepFF(long a, long b, long c, long d, long x, long s, long ac) {
		// The sum is cut to its low 32 bits before rotating, so high bits carried in the longs
		// never reach the rotation. The int shifts then rotate left by s: 0x80000001 rotated by 7
		// gives 0x000000C0.
		int ree = (int)(a + logicF(b, c, d) + x + ac);
		
		// Adding b in long arithmetic can give values outside 32 bits, including negative ones
		// from the sign-extended int. Later steps and encodeLongs read only the low 32 bits, so
		// the digest is unaffected.
		return ((ree >>> (32L - s)) | (ree << s)) + b;
	}

	private long stepGG(long a, long b, long c, long d, long x, long s, long ac) {
		// This has the same shape as stepFF with G in place of F; stepHH and stepII follow the
		// same pattern.
		int ree = (int)(a + logicG(b, c, d) + x + ac);		
		return ((ree >>> (32L - s)) | (ree << s)) + b;
	}

	private long stepHH(long a, long b, long c, long d, long x, long s, long ac) {
		int ree = (int)(a + logicH(b, c, d) + x + ac);		
		return ((ree >>> (32L - s)) | (ree << s)) + b;
	}

	private long stepII(long a, long b, long c, long d, long x, long s, long ac) {
		int ree = (int)(a + logicI(b, c, d) + x + ac);		
		return ((ree >>> (32L - s)) | (ree << s)) + b;
	}

	// MD5基本变换
	private void transformBlock(byte[] srcBlocks) {
		long a, b, c, d; // 4个链接变量
		a = state[0];
		b = state[1];
		c = state[2];
		d = state[3];
		// decodeBytes fills this with sixteen little-endian 32-bit words, where x[0] comes from
		// bytes 0-3 of the block.
		long[] x = new long[16];

		// 解码
		decodeBytes(x, srcBlocks, 64);

		// 第一轮
		a = stepFF(a, b, c, d, x[0], SHIFT_R1_A, 0xd76aa478); /* 1 */
		// The steps update a, d, c and b in turn and pass the other variables in rotated order. In
		// round one the message word used by step k is x[k].
		d = stepFF(d, a, b, c, x[1], SHIFT_R1_B, 0xe8c7b756); /* 2 */
		c = stepFF(c, d, a, b, x[2], SHIFT_R1_C, 0x242070db); /* 3 */
		b = stepFF(b, c, d, a, x[3], SHIFT_R1_D, 0xc1bdceee); /* 4 */
		a = stepFF(a, b, c, d, x[4], SHIFT_R1_A, 0xf57c0faf); /* 5 */
		d = stepFF(d, a, b, c, x[5], SHIFT_R1_B, 0x4787c62a); /* 6 */
		c = stepFF(c, d, a, b, x[6], SHIFT_R1_C, 0xa8304613); /* 7 */
		b = stepFF(b, c, d, a, x[7], SHIFT_R1_D, 0xfd469501); /* 8 */
		a = stepFF(a, b, c, d, x[8], SHIFT_R1_A, 0x698098d8); /* 9 */
		d = stepFF(d, a, b, c, x[9], SHIFT_R1_B, 0x8b44f7af); /* 10 */
		c = stepFF(c, d, a, b, x[10], SHIFT_R1_C, 0xffff5bb1); /* 11 */
		b = stepFF(b, c, d, a, x[11], SHIFT_R1_D, 0x895cd7be); /* 12 */
		a = stepFF(a, b, c, d, x[12], SHIFT_R1_A, 0x6b901122); /* 13 */
		d = stepFF(d, a, b, c, x[13], SHIFT_R1_B, 0xfd987193); /* 14 */
		c = stepFF(c, d, a, b, x[14], SHIFT_R1_C, 0xa679438e); /* 15 */
		b = stepFF(b, c, d, a, x[15], SHIFT_R1_D, 0x49b40821); /* 16 */

		// 第二轮
		a = stepGG(a, b, c, d, x[1], SHIFT_R2_A, 0xf61e2562); /* 17 */
		// Round two uses word (1+5k) mod 16 at step k, so k=3 uses x[0].
		d = stepGG(d, a, b, c, x[6], SHIFT_R2_B, 0xc040b340); /* 18 */
		c = stepGG(c, d, a, b, x[11], SHIFT_R2_C, 0x265e5a51); /* 19 */
		b = stepGG(b, c, d, a, x[0], SHIFT_R2_D, 0xe9b6c7aa); /* 20 */
		a = stepGG(a, b, c, d, x[5], SHIFT_R2_A, 0xd62f105d); /* 21 */
		d = stepGG(d, a, b, c, x[10], SHIFT_R2_B, 0x02441453); /* 22 */
		c = stepGG(c, d, a, b, x[15], SHIFT_R2_C, 0xd8a1e681); /* 23 */
		b = stepGG(b, c, d, a, x[4], SHIFT_R2_D, 0xe7d3fbc8); /* 24 */
		a = stepGG(a, b, c, d, x[9], SHIFT_R2_A, 0x21e1cde6); /* 25 */
		d = stepGG(d, a, b, c, x[14], SHIFT_R2_B, 0xc33707d6); /* 26 */
		c = stepGG(c, d, a, b, x[3], SHIFT_R2_C, 0xf4d50d87); /* 27 */
		b = stepGG(b, c, d, a, x[8], SHIFT_R2_D, 0x455a14ed); /* 28 */
		a = stepGG(a, b, c, d, x[13], SHIFT_R2_A, 0xa9e3e905); /* 29 */
		d = stepGG(d, a, b, c, x[2], SHIFT_R2_B, 0xfcefa3f8); /* 30 */
		c = stepGG(c, d, a, b, x[7], SHIFT_R2_C, 0x676f02d9); /* 31 */
		b = stepGG(b, c, d, a, x[12], SHIFT_R2_D, 0x8d2a4c8a); /* 32 */

		// 第三轮
		a = stepHH(a, b, c, d, x[5], SHIFT_R3_A, 0xfffa3942); /* 33 */
		// Round three uses word (5+3k) mod 16 at step k, so k=3 uses x[14].
		d = stepHH(d, a, b, c, x[8], SHIFT_R3_B, 0x8771f681); /* 34 */
		c = stepHH(c, d, a, b, x[11], SHIFT_R3_C, 0x6d9d6122); /* 35 */
		b = stepHH(b, c, d, a, x[14], SHIFT_R3_D, 0xfde5380c); /* 36 */
		a = stepHH(a, b, c, d, x[1], SHIFT_R3_A, 0xa4beea44); /* 37 */
		d = stepHH(d, a, b, c, x[4], SHIFT_R3_B, 0x4bdecfa9); /* 38 */
		c = stepHH(c, d, a, b, x[7], SHIFT_R3_C, 0xf6bb4b60); /* 39 */
		b = stepHH(b, c, d, a, x[10], SHIFT_R3_D, 0xbebfbc70); /* 40 */
		a = stepHH(a, b, c, d, x[13], SHIFT_R3_A, 0x289b7ec6); /* 41 */
		d = stepHH(d, a, b, c, x[0], SHIFT_R3_B, 0xeaa127fa); /* 42 */
		c = stepHH(c, d, a, b, x[3], SHIFT_R3_C, 0xd4ef3085); /* 43 */
		b = stepHH(b, c, d, a, x[6], SHIFT_R3_D, 0x04881d05); /* 44 */
		a = stepHH(a, b, c, d, x[9], SHIFT_R3_A, 0xd9d4d039); /* 45 */
		d = stepHH(d, a, b, c, x[12], SHIFT_R3_B, 0xe6db99e5); /* 46 */
		c = stepHH(c, d, a, b, x[15], SHIFT_R3_C, 0x1fa27cf8); /* 47 */
		b = stepHH(b, c, d, a, x[2], SHIFT_R3_D, 0xc4ac5665); /* 48 */

		// 第四轮
		a = stepII(a, b, c, d, x[0], SHIFT_R4_A, 0xf4292244); /* 49 */
		// Round four uses word 7k mod 16 at step k, so k=3 uses x[5].
		d = stepII(d, a, b, c, x[7], SHIFT_R4_B, 0x432aff97); /* 50 */
		c = stepII(c, d, a, b, x[14], SHIFT_R4_C, 0xab9423a7); /* 51 */
		b = stepII(b, c, d, a, x[5], SHIFT_R4_D, 0xfc93a039); /* 52 */
		a = stepII(a, b, c, d, x[12], SHIFT_R4_A, 0x655b59c3); /* 53 */
		d = stepII(d, a, b, c, x[3], SHIFT_R4_B, 0x8f0ccc92); /* 54 */
		c = stepII(c, d, a, b, x[10], SHIFT_R4_C, 0xffeff47d); /* 55 */
		b = stepII(b, c, d, a, x[1], SHIFT_R4_D, 0x85845dd1); /* 56 */
		a = stepII(a, b, c, d, x[8], SHIFT_R4_A, 0x6fa87e4f); /* 57 */
		d = stepII(d, a, b, c, x[15], SHIFT_R4_B, 0xfe2ce6e0); /* 58 */
		c = stepII(c, d, a, b, x[6], SHIFT_R4_C, 0xa3014314); /* 59 */
		b = stepII(b, c, d, a, x[13], SHIFT_R4_D, 0x4e0811a1); /* 60 */
		a = stepII(a, b, c, d, x[4], SHIFT_R4_A, 0xf7537e82); /* 61 */
		d = stepII(d, a, b, c, x[11], SHIFT_R4_B, 0xbd3af235); /* 62 */
		c = stepII(c, d, a, b, x[2], SHIFT_R4_C, 0x2ad7d2bb); /* 63 */
		b = stepII(b, c, d, a, x[9], SHIFT_R4_D, 0xeb86d391); /* 64 */

		// Adding the block's result into the state chains every block to all earlier ones. Bits
		// above 32 can build up here but are dropped when the digest is encoded.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;

	}

	/**
	 * 更新基本块
	 * 
	 * @param newBlock
	 * @param newBlockLen
	 */
	private void updateBlock(byte[] newBlock, int newBlockLen) {
		byte input[] = new byte[64]; // 记录每次更新时拆分的newBlock的最后余数的临时数组
		// This is the number of bytes already in buffer: bytes hashed so far, modulo 64. After 70
		// bytes it is 6.
		int index = (int) (count[0] >>> 3) & 0x3F;
		// If count[0] ends up smaller than the bits just added, it overflowed, and the carry goes
		// into count[1].
		if ((count[0] += newBlockLen << 3) < (newBlockLen << 3))
			count[1]++;
		// This adds the top three bits of the byte count, which newBlockLen << 3 loses in 32-bit
		// int arithmetic.
		count[1] += newBlockLen >>> 29;
		int partLen = 64 - index; // 开始转换，每次转换都是以64字节（512位）为单位
		int i = 0;
		// Blocks are transformed only when the new data completes the partly filled buffer;
		// otherwise all of the new data is appended to buffer.
		if (newBlockLen >= partLen) {
			copyBytes(buffer, newBlock, index, 0, partLen);
			transformBlock(buffer); // 执行基本块转换

			// The remaining whole blocks are hashed straight from newBlock, without going through
			// buffer. With index 10 and 200 new bytes: 54 bytes fill buffer, 128 go as two direct
			// blocks, and 18 are left over.
			for (i = partLen; i + 63 < newBlockLen; i += 64) {
				copyBytes(input, newBlock, 0, i, 64);
				transformBlock(input); // 执行基本块转换
			}
			index = 0;
		} else {
			i = 0;
		}
		// The leftover bytes, fewer than 64, go to the start of buffer. When nothing was
		// transformed they go after the bytes already there.
		copyBytes(buffer, newBlock, index, i, newBlockLen - i);

	}

	/**
	 * 结束更新，把摘要生成到 digest[] 中
	 */
	private void finish() {
		byte bits[] = new byte[8]; // 保存长度的临时数组
		// The length is captured before padding because the updateBlock calls below also advance
		// count.
		encodeLongs(bits, count, 8);// 将信息的位数记录到bits数组里
		int index = (int) (count[0] >>> 3) & 0x3f;
		// The padding brings the byte count to 56 modulo 64, which leaves room for the 8-byte
		// length. Index 10 pads 46 bytes. Index 60 pads 120-60 = 60 bytes, ending at 56 in the
		// next block. At least the 0x80 byte is always added.
		int padLen = (index < 56) ? (56 - index) : (120 - index);
		updateBlock(PADDING, padLen);
		// The 8-byte length fills the final block exactly, and that triggers its transform.
		updateBlock(bits, 8);
		encodeLongs(digest, state, 16);
	}

	/**
	 * 实质是一个拷贝动作，将source数组复制到destination数组中去
	 * 
	 * @param destination
	 *            目标数组
	 * @param source
	 *            源数组
	 * @param destinationOffset
	 *            目标起始值
	 * @param sourceOffset
	 *            源起始值
	 * @param copyLen
	 *            复制的长度
	 */
	private void copyBytes(byte[] destination, byte[] source,
			int destinationOffset, int sourceOffset, int copyLen) {
		int i = 0;
		// No range checks are done beyond Java's own, so offset plus copyLen must stay within both
		// arrays.
		for (i = 0; i < copyLen; i++)
			destination[destinationOffset + i] = source[sourceOffset + i];
	}

	/**
	 * 把字节按小端序每4个解码为一个long
	 * 
	 * @param numbers
	 * @param s
	 * @param allLen
	 */
	private void decodeBytes(long[] numbers, byte[] s, int allLen) {
		int sIndex = 0, numIndex = 0;
		for (; sIndex < allLen; numIndex++, sIndex += 4) {
			numbers[numIndex] = b2iu(s[sIndex])
					| (b2iu(s[sIndex + 1]) << 8)
					| (b2iu(s[sIndex + 2]) << 16)
					| (b2iu(s[sIndex + 3]) << 24);
		}
	}

	// 把有符号的byte转换为无符号的值
	public static long b2iu(byte b) {
        // Java bytes are signed. Masking negative bytes with 0xff turns (byte)0x80 = -128 into
        // 128.
        int i = b;
        if (i >= 0) {
            return i;
        }
        return i & 0xff;
    }
	/**
	 * 把每个long的低32位按小端序编码为4个字节
	 * 
	 * @param bytes
	 * @param v
	 * @param len
	 */
	private void encodeLongs(byte[] bytes, long[] v, int len) {
		int bIndex = 0, vIndex = 0;
		for (; bIndex < len; vIndex++, bIndex += 4) {
			// Only the low 32 bits of each long are written.
			bytes[bIndex] = (byte) (v[vIndex] & 0xFF);
			bytes[bIndex + 1] = (byte) ((v[vIndex] >>> 8) & 0xFF);
			bytes[bIndex + 2] = (byte) ((v[vIndex] >>> 16) & 0xFF);
			bytes[bIndex + 3] = (byte) ((v[vIndex] >>> 24) & 0xFF);
		}
	}

	/**
	 * 以前摘要信息Nibbles作为16进制数打印
	 * 
	 * @param b
	 * @return
	 */
	public static String byteHEX(byte b) {
		char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		char[] otherDigits = new char[2];
		// The high nibble comes first. The sign-extended shift is masked back to 4 bits, so
		// (byte)0xAB gives 'A' and then 'B'.
		otherDigits[0] = digits[(b >>> 4) & 0xF];
		otherDigits[1] = digits[b & 0xF];
		return new String(otherDigits);
	}

	/**
	 * 逻辑转换F
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @return
	 */
	private long logicF(long x, long y, long z) {
		// Each bit takes y where x has a 1 and z where x has a 0.
		return (x & y) | (~x & z);
	}

	/**
	 * 逻辑转换G
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @return
	 */
	private long logicG(long x, long y, long z) {
		// Each bit takes x where z has a 1 and y where z has a 0.
		return (x & z) | (y & ~z);
	}

	/**
	 * 逻辑转换H
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @return
	 */
	private long logicH(long x, long y, long z) {
		// Each bit is the parity of the three inputs.
		return x ^ y ^ z;
	}

	/**
	 * 逻辑转换I
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @return
	 */
	private long logicI(long x, long y, long z) {
		// ~z also sets the bits above 32 in the long; the step drops them when it casts the sum to
		// int.
		return (x | ~z) ^ y;
	}
}
