package com.rensario.android.candylib;

import java.util.Random;

final class RandomUtil {

	private static final Random random = new Random();

	// a random int in 0..n-1
	static int nextInt(int n) {
		return random.nextInt(n);
	}

}
