/*
 * Native side of com.talvetro.library.bitmap.JniBitmap: a scanline flood fill. The pixels are
 * read and written through the Bitmap's own getPixels/setPixels, so it needs no NDK bitmap calls.
 */
#include <jni.h>
#include <stdlib.h>

static int close_to(jint a, jint b, jint tolerance) {
    for (int shift = 0; shift < 32; shift += 8) {
        int d = ((a >> shift) & 0xff) - ((b >> shift) & 0xff);
        if (abs(d) > tolerance) return 0;
    }
    return 1;
}

JNIEXPORT void JNICALL Java_com_talvetro_library_bitmap_JniBitmap_floodFill(
        JNIEnv *env, jclass cls, jobject bmp, jint x, jint y, jint newColor, jint tolerance) {
    jclass bitmapClass = (*env)->GetObjectClass(env, bmp);
    jint w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    if (x < 0 || y < 0 || x >= w || y >= h) return;
    jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V");
    jintArray array = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bmp, getPixels, array, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return;
    jint *px = (*env)->GetIntArrayElements(env, array, NULL);
    jint target = px[y * w + x];
    unsigned char *seen = calloc((size_t) w * h, 1);
    size_t top = 0, cap = 1024;
    jint *stack = malloc(sizeof(jint) * cap);
    if (target != newColor && seen && stack) {
        stack[top++] = x; stack[top++] = y;
        while (top > 0) {
            jint sy = stack[--top], sx = stack[--top];
            if (seen[sy * w + sx]) continue;
            jint left = sx, right = sx;
            while (left > 0 && !seen[sy * w + left - 1] && close_to(px[sy * w + left - 1], target, tolerance)) left--;
            while (right < w - 1 && !seen[sy * w + right + 1] && close_to(px[sy * w + right + 1], target, tolerance)) right++;
            for (jint i = left; i <= right; i++) {
                seen[sy * w + i] = 1;
                px[sy * w + i] = newColor;
            }
            for (int dy = -1; dy <= 1; dy += 2) {
                jint ny = sy + dy;
                if (ny < 0 || ny >= h) continue;
                int open = 0;
                for (jint i = left; i <= right; i++) {
                    int fill = !seen[ny * w + i] && close_to(px[ny * w + i], target, tolerance);
                    if (fill && !open) {
                        if (top + 2 > cap) stack = realloc(stack, sizeof(jint) * (cap *= 2));
                        stack[top++] = i; stack[top++] = ny;
                    }
                    open = fill;
                }
            }
        }
    }
    free(seen);
    free(stack);
    (*env)->ReleaseIntArrayElements(env, array, px, 0);
    (*env)->CallVoidMethod(env, bmp, setPixels, array, 0, w, 0, 0, w, h);
}
