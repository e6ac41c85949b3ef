/*
 * Stand-in for the native library "Lamecoder" that lorreren.kalaok.lutongnet.LameCoder loads,
 * which can't be had: the three natives of LameCoder, handing on to Debian's libmp3lame
 * (package libmp3lame-dev). init opens the MP3 file and the encoder, encode takes 16-bit
 * little-endian PCM bytes and appends the MP3 frames to the file, release flushes and closes.
 * The pom compiles it into target/native/libLamecoder.so.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <lame/lame.h>

static lame_global_flags *m_lame = NULL;
static FILE *m_mp3 = NULL;
static int m_channels = 1;

JNIEXPORT void JNICALL Java_lorreren_kalaok_lutongnet_LameCoder_init(JNIEnv *env, jobject self,
		jint sampleRate, jint channels, jstring path)
{
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	m_mp3 = fopen(name, "wb");
	(*env)->ReleaseStringUTFChars(env, path, name);
	m_channels = channels;
	m_lame = lame_init();
	lame_set_in_samplerate(m_lame, sampleRate);
	lame_set_num_channels(m_lame, channels);
	lame_set_mode(m_lame, channels == 1 ? MONO : STEREO);
	lame_init_params(m_lame);
}

JNIEXPORT jint JNICALL Java_lorreren_kalaok_lutongnet_LameCoder_encode(JNIEnv *env, jobject self,
		jbyteArray buffer, jint size)
{
	if (m_lame == NULL || m_mp3 == NULL)
	{
		return -1;
	}
	int samples = size / 2 / m_channels;
	int capacity = samples * 5 / 4 + 7200;
	unsigned char *mp3 = malloc(capacity);
	jbyte *pcm = (*env)->GetByteArrayElements(env, buffer, NULL);
	int written = m_channels == 1
		? lame_encode_buffer(m_lame, (short *) pcm, NULL, samples, mp3, capacity)
		: lame_encode_buffer_interleaved(m_lame, (short *) pcm, samples, mp3, capacity);
	(*env)->ReleaseByteArrayElements(env, buffer, pcm, JNI_ABORT);
	if (written > 0)
	{
		fwrite(mp3, 1, written, m_mp3);
	}
	free(mp3);
	return written;
}

JNIEXPORT void JNICALL Java_lorreren_kalaok_lutongnet_LameCoder_release(JNIEnv *env, jobject self)
{
	if (m_lame != NULL)
	{
		unsigned char mp3[7200];
		int written = lame_encode_flush(m_lame, mp3, sizeof(mp3));
		if (written > 0 && m_mp3 != NULL)
		{
			fwrite(mp3, 1, written, m_mp3);
		}
		lame_close(m_lame);
		m_lame = NULL;
	}
	if (m_mp3 != NULL)
	{
		fclose(m_mp3);
		m_mp3 = NULL;
	}
}
