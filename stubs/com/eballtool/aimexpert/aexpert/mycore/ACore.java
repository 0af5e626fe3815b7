package com.eballtool.aimexpert.aexpert.mycore;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for the native ball-recognition core, which can't be had here. It reads only white
 * pixels: the cue ball is their mean, its radius follows from their count, and the aim point is
 * the white pixel farthest from that centre.
 */
public class ACore {
    private static final int WHITE = 200;

    /** What the frame shows, or null when it has no white pixel. */
    public static ACoreBallsInfo detect(Bitmap frame) {
        int width = frame.getWidth();
        int[] pixels = new int[width * frame.getHeight()];
        frame.getPixels(pixels, 0, width, 0, 0, width, frame.getHeight());
        long sumX = 0;
        long sumY = 0;
        int count = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (isWhite(pixels[i])) {
                sumX += i % width;
                sumY += i / width;
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        float cueX = sumX / (float) count;
        float cueY = sumY / (float) count;
        float aimX = cueX;
        float aimY = cueY;
        double farthest = -1;
        for (int i = 0; i < pixels.length; i++) {
            if (!isWhite(pixels[i])) {
                continue;
            }
            double distance = Math.hypot(i % width - cueX, i / width - cueY);
            if (distance > farthest) {
                farthest = distance;
                aimX = i % width;
                aimY = i / width;
            }
        }
        float radius = (float) Math.sqrt(count / Math.PI);
        return new ACoreBallsInfo(cueX, cueY, radius, aimX, aimY);
    }

    private static boolean isWhite(int pixel) {
        return Color.red(pixel) > WHITE && Color.green(pixel) > WHITE && Color.blue(pixel) > WHITE;
    }
}
