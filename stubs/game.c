/* Stand-in for the native game, libgame, which can't be had here: not the game. It keeps the last string that
 * J2CPayBack and J2CLoginBack each got, and J2CGetStringByType(0 / 1, ...) hands them back. */
#include <jni.h>

static jobject s_Strings[2];

static void keep(JNIEnv *env, int type, jstring str)
{
	if (s_Strings[type])
		(*env)->DeleteGlobalRef(env, s_Strings[type]);
	s_Strings[type] = str ? (*env)->NewGlobalRef(env, str) : NULL;
}

JNIEXPORT void JNICALL Java_com_weltador_slg01_ptvc_MainGame_J2CPayBack(JNIEnv *env, jclass cls, jstring str)
{
	keep(env, 0, str);
}

JNIEXPORT void JNICALL Java_com_weltador_slg01_ptvc_MainGame_J2CLoginBack(JNIEnv *env, jclass cls, jstring str)
{
	keep(env, 1, str);
}

JNIEXPORT jstring JNICALL Java_com_weltador_slg01_ptvc_MainGame_J2CGetStringByType(JNIEnv *env, jclass cls, jint type, jstring param)
{
	return (type == 0 || type == 1) && s_Strings[type] ? (*env)->NewLocalRef(env, s_Strings[type]) : NULL;
}
