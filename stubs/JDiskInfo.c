/*
 * Stand-in for the native disk info library that DiskInfo loads from lib/libJDiskInfo.so.
 * The five natives of com.dravarel.nebula.utils.DiskInfo, answered from statvfs(3).
 * Built by the 001_nebula module into 001_nebula/lib/libJDiskInfo.so.
 */
#include <jni.h>
#include <sys/statvfs.h>

static struct statvfs info;

JNIEXPORT jboolean JNICALL Java_com_dravarel_nebula_utils_DiskInfo_query(JNIEnv *env, jclass cls, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int rc = statvfs(p, &info);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return rc == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_dravarel_nebula_utils_DiskInfo_getBlockSize(JNIEnv *env, jclass cls) {
    return (jlong) info.f_frsize;
}

JNIEXPORT jlong JNICALL Java_com_dravarel_nebula_utils_DiskInfo_getBlockTotalCount(JNIEnv *env, jclass cls) {
    return (jlong) info.f_blocks;
}

JNIEXPORT jlong JNICALL Java_com_dravarel_nebula_utils_DiskInfo_getBlockFreeCount(JNIEnv *env, jclass cls) {
    return (jlong) info.f_bfree;
}

JNIEXPORT jlong JNICALL Java_com_dravarel_nebula_utils_DiskInfo_getBlockUsedCount(JNIEnv *env, jclass cls) {
    return (jlong) (info.f_blocks - info.f_bfree);
}
