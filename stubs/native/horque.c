/* Stand-in for libhorque.so (the game engine): the natives NativeBindings calls, each printing "[engine] Name(args)". */
#include <jni.h>
#include <stdio.h>

#define FN(name) Java_com_privera_android_horque_NativeBindings_##name

/* Prints obj.toString(), or null. */
static void print_object(JNIEnv *env, jobject obj) {
    if (obj == NULL) {
        printf("null");
        return;
    }
    jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
    jmethodID toString = (*env)->GetMethodID(env, objectClass, "toString", "()Ljava/lang/String;");
    jstring text = (jstring) (*env)->CallObjectMethod(env, obj, toString);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        printf("?");
        return;
    }
    if (text == NULL) {
        printf("null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    printf("%s", chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    (*env)->DeleteLocalRef(env, text);
}

/* Prints the name of obj's class, or null. */
static void print_class_name(JNIEnv *env, jobject obj) {
    if (obj == NULL) {
        printf("null");
        return;
    }
    jclass objClass = (*env)->GetObjectClass(env, obj);
    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    jmethodID getName = (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;");
    print_object(env, (*env)->CallObjectMethod(env, objClass, getName));
}

static void call0(const char *name) {
    printf("[engine] %s()\n", name);
    fflush(stdout);
}

JNIEXPORT void JNICALL FN(OnCreate)(JNIEnv *env, jclass clazz, jobject activity) {
    (void) clazz;
    printf("[engine] OnCreate(");
    print_class_name(env, activity);
    printf(")\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL FN(OnStart)(JNIEnv *env, jclass clazz) { (void) env; (void) clazz; call0("OnStart"); }
JNIEXPORT void JNICALL FN(OnResume)(JNIEnv *env, jclass clazz) { (void) env; (void) clazz; call0("OnResume"); }
JNIEXPORT void JNICALL FN(OnPause)(JNIEnv *env, jclass clazz) { (void) env; (void) clazz; call0("OnPause"); }
JNIEXPORT void JNICALL FN(OnStop)(JNIEnv *env, jclass clazz) { (void) env; (void) clazz; call0("OnStop"); }
JNIEXPORT void JNICALL FN(OnDestroy)(JNIEnv *env, jclass clazz) { (void) env; (void) clazz; call0("OnDestroy"); }
JNIEXPORT void JNICALL FN(OnRestart)(JNIEnv *env, jclass clazz) { (void) env; (void) clazz; call0("OnRestart"); }

JNIEXPORT void JNICALL FN(OnSurfaceChanged)(JNIEnv *env, jclass clazz, jobject surface, jint width, jint height) {
    (void) clazz;
    printf("[engine] OnSurfaceChanged(");
    print_class_name(env, surface);
    printf(", %d, %d)\n", (int) width, (int) height);
    fflush(stdout);
}

JNIEXPORT void JNICALL FN(SetAssetManager)(JNIEnv *env, jclass clazz, jobject assetManager) {
    (void) clazz;
    printf("[engine] SetAssetManager(");
    print_class_name(env, assetManager);
    printf(")\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL FN(SendNativeMessage)(JNIEnv *env, jclass clazz, jstring message, jobjectArray args) {
    (void) clazz;
    printf("[engine] SendNativeMessage(");
    print_object(env, message);
    jsize n = args != NULL ? (*env)->GetArrayLength(env, args) : 0;
    for (jsize i = 0; i < n; i++) {
        jobject arg = (*env)->GetObjectArrayElement(env, args, i);
        printf(", ");
        print_object(env, arg);
        (*env)->DeleteLocalRef(env, arg);
    }
    printf(")\n");
    fflush(stdout);
}

JNIEXPORT jboolean JNICALL FN(HTTPPostData)(JNIEnv *env, jclass clazz, jlong requestId, jbyteArray data, jint size) {
    (void) env; (void) clazz; (void) data;
    printf("[engine] HTTPPostData(%lld, %d)\n", (long long) requestId, (int) size);
    fflush(stdout);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(HTTPPostComplete)(JNIEnv *env, jclass clazz, jlong requestId, jboolean success, jint status) {
    (void) env; (void) clazz;
    printf("[engine] HTTPPostComplete(%lld, %s, %d)\n", (long long) requestId, success ? "true" : "false", (int) status);
    fflush(stdout);
}
