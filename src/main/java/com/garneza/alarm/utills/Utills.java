package com.garneza.alarm.utills;

import java.util.Random;

public class Utills {

    private static final Random RANDOM = new Random();

    /**
     * A random whole number from min to max, both included.
     */
    public static int getRandomNumInRange(int min, int max) {
        return RANDOM.nextInt(max - min + 1) + min;
    }
}
