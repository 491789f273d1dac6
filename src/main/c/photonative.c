/* photonative: the capture buffer and JPEG writer behind com.seltania.camera.CameraManager's native methods.
 * One process-wide session: frames (NV21 at the preview size) are copied in while capturing, kept after stop,
 * and written as JPEG (full, 1/scaler thumbnail, 1/(4*scaler) micro thumbnail) one by one on save. */
#include <jni.h>
#include <pthread.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>

/* Capacity per session: 100 frames (the count the Java side uses for its own fallback), fewer when their
 * raw copies would pass 192 MiB. Before the first session it reports 100. */
#define MAX_FRAMES 100
#define FRAME_BUDGET (192L << 20)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static unsigned char *frames[MAX_FRAMES];
static char *paths[3];
static int width, height, quality, scaler, microScaler, frameSize;
static int allocated, saved, capacity = MAX_FRAMES, accepting;

struct error_mgr { struct jpeg_error_mgr pub; jmp_buf jump; };

static void on_error(j_common_ptr c) { longjmp(((struct error_mgr *)c->err)->jump, 1); }

static void write_jpeg(const char *prefix, int index, const char *suffix, const unsigned char *rgb, int w, int h)
{
	char path[strlen(prefix) + 32];
	struct jpeg_compress_struct c;
	struct error_mgr err;
	JSAMPROW row;
	FILE *f;
	snprintf(path, sizeof path, "%s%03d%s.jpg", prefix, index, suffix);
	if (!(f = fopen(path, "wb"))) return;
	c.err = jpeg_std_error(&err.pub);
	err.pub.error_exit = on_error;	/* libjpeg's default would exit the whole VM */
	if (setjmp(err.jump)) { jpeg_destroy_compress(&c); fclose(f); return; }
	jpeg_create_compress(&c);
	jpeg_stdio_dest(&c, f);
	c.image_width = w;
	c.image_height = h;
	c.input_components = 3;
	c.in_color_space = JCS_RGB;
	jpeg_set_defaults(&c);
	jpeg_set_quality(&c, quality, TRUE);
	jpeg_start_compress(&c, TRUE);
	while (c.next_scanline < c.image_height)
	{
		row = (JSAMPROW)(rgb + (size_t)c.next_scanline * w * 3);
		jpeg_write_scanlines(&c, &row, 1);
	}
	jpeg_finish_compress(&c);
	jpeg_destroy_compress(&c);
	fclose(f);
}

static unsigned char clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

/* NV21: a Y plane, then interleaved V,U at half resolution (BT.601 video range). */
static void nv21_to_rgb(const unsigned char *yuv, unsigned char *rgb)
{
	int x, y, cw = (width + 1) & ~1;
	for (y = 0; y < height; y++)
		for (x = 0; x < width; x++)
		{
			const unsigned char *vu = yuv + width * height + (y / 2) * cw + (x & ~1);
			int c = 298 * (yuv[y * width + x] - 16), d = vu[1] - 128, e = vu[0] - 128;
			*rgb++ = clamp((c + 409 * e + 128) >> 8);
			*rgb++ = clamp((c - 100 * d - 208 * e + 128) >> 8);
			*rgb++ = clamp((c + 516 * d + 128) >> 8);
		}
}

/* Box average by s in both directions; writes (*w)x(*h) = at least 1x1. */
static void shrink(const unsigned char *rgb, int s, unsigned char *out, int *w, int *h)
{
	int x, y, i, j, k;
	*w = width / s > 0 ? width / s : 1;
	*h = height / s > 0 ? height / s : 1;
	for (y = 0; y < *h; y++)
		for (x = 0; x < *w; x++)
			for (k = 0; k < 3; k++)
			{
				int sum = 0, n = 0;
				for (j = y * s; j < y * s + s && j < height; j++)
					for (i = x * s; i < x * s + s && i < width; i++, n++) sum += rgb[(j * width + i) * 3 + k];
				*out++ = sum / n;
			}
}

static void free_session(void)
{
	int i;
	for (i = 0; i < MAX_FRAMES; i++) { free(frames[i]); frames[i] = NULL; }
	for (i = 0; i < 3; i++) { free(paths[i]); paths[i] = NULL; }
}

static char *copy_string(JNIEnv *env, jstring s)
{
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

/* imageFormat is taken as NV21 (17, the preview default); bufferSize is recomputed for NV21 from the size.
 * imageScalerBuffersCount (4*imageScaler) is the micro thumbnail's divisor. */
JNIEXPORT void JNICALL Java_com_seltania_camera_CameraManager_startNativeImageProcessing(JNIEnv *env, jobject self,
	jint imageFormat, jint imageWidth, jint imageHeight, jint jpegQuality, jint imageScaler, jint imageScalerBuffersCount,
	jint bufferSize, jstring filePrefix, jstring fullDataPath, jstring thumbnailDataPath)
{
	pthread_mutex_lock(&lock);
	free_session();
	width = imageWidth;
	height = imageHeight;
	quality = jpegQuality;
	scaler = imageScaler > 0 ? imageScaler : 1;
	microScaler = imageScalerBuffersCount > 0 ? imageScalerBuffersCount : 4 * scaler;
	frameSize = width * height + ((width + 1) & ~1) * ((height + 1) / 2);
	capacity = frameSize > 0 && FRAME_BUDGET / frameSize < MAX_FRAMES ? (int)(FRAME_BUDGET / frameSize) : MAX_FRAMES;
	if (capacity < 1) capacity = 1;
	paths[0] = copy_string(env, filePrefix);
	paths[1] = copy_string(env, fullDataPath);
	paths[2] = copy_string(env, thumbnailDataPath);
	allocated = saved = 0;
	accepting = 1;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_seltania_camera_CameraManager_stopNativeImageProcessing(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	accepting = 0;
	pthread_mutex_unlock(&lock);
}

/* Copies the frame; returns 1 once the session's capacity is reached (or no more memory), 0 otherwise. */
JNIEXPORT jint JNICALL Java_com_seltania_camera_CameraManager_processNativeImageBuffer(JNIEnv *env, jobject self,
	jbyteArray imageData, jint dataSize)
{
	int full = 1, n;
	unsigned char *frame;
	pthread_mutex_lock(&lock);
	if (accepting && allocated < capacity)
	{
		n = dataSize < frameSize ? dataSize : frameSize;
		if ((frame = malloc(frameSize)))
		{
			(*env)->GetByteArrayRegion(env, imageData, 0, n, (jbyte *)frame);
			memset(frame + n, 128, frameSize - n);
			frames[allocated++] = frame;
			full = allocated >= capacity;
		}
		if (full) accepting = 0;
	}
	pthread_mutex_unlock(&lock);
	return full;
}

/* Writes frame index as JPEGs, then frees it. With appendOriginalData = 1 (the abort path, whose session is
 * deleted) nothing is written. Either way the frame counts as saved. */
JNIEXPORT void JNICALL Java_com_seltania_camera_CameraManager_saveNativeImage(JNIEnv *env, jobject self,
	jint index, jint appendOriginalData)
{
	unsigned char *rgb, *small;
	int w, h;
	pthread_mutex_lock(&lock);
	if (index >= 0 && index < allocated && frames[index])
	{
		if (!appendOriginalData && (rgb = malloc((size_t)width * height * 6)))
		{
			small = rgb + (size_t)width * height * 3;
			nv21_to_rgb(frames[index], rgb);
			write_jpeg(paths[0], index, "", rgb, width, height);
			shrink(rgb, scaler, small, &w, &h);
			write_jpeg(paths[1], index, "", small, w, h);
			shrink(rgb, microScaler, small, &w, &h);
			write_jpeg(paths[2], index, "_m", small, w, h);
			free(rgb);
		}
		free(frames[index]);
		frames[index] = NULL;
		saved++;
	}
	pthread_mutex_unlock(&lock);
}

static jint read_count(const int *count)
{
	jint v;
	pthread_mutex_lock(&lock);
	v = *count;
	pthread_mutex_unlock(&lock);
	return v;
}

JNIEXPORT jint JNICALL Java_com_seltania_camera_CameraManager_getNumberOfImagesAllocated(JNIEnv *env, jobject self)
{
	return read_count(&allocated);
}

JNIEXPORT jint JNICALL Java_com_seltania_camera_CameraManager_getNumberOfImagesSaved(JNIEnv *env, jobject self)
{
	return read_count(&saved);
}

JNIEXPORT jint JNICALL Java_com_seltania_camera_CameraManager_getNumberOfImagesToSaveLeft(JNIEnv *env, jobject self)
{
	jint v;
	pthread_mutex_lock(&lock);
	v = allocated - saved;
	pthread_mutex_unlock(&lock);
	return v;
}

JNIEXPORT jint JNICALL Java_com_seltania_camera_CameraManager_getMaxNumberOfImagesAllocatable(JNIEnv *env, jobject self)
{
	return read_count(&capacity);
}
