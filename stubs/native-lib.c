/*
 * Stand-in for the native script engine behind NativeLib (library "native-lib").
 * The real engine interprets .ssp pages and .si scripts; this one has no interpreter:
 * it keeps the globals for real, returns a page as the file <curdir>/<page> stands,
 * and runs no script.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct global { char *name, *value; struct global *next; };

static struct global *globals;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* the global of that name, or NULL; called with the lock held */
static struct global *find(const char *name) {
    struct global *g = globals;
    while (g && strcmp(g->name, name) != 0) g = g->next;
    return g;
}

/* the value of a global, copied with malloc, or NULL when it is unset */
static char *get_global(const char *name) {
    pthread_mutex_lock(&lock);
    struct global *g = find(name);
    char *value = g ? strdup(g->value) : NULL;
    pthread_mutex_unlock(&lock);
    return value;
}

static jstring answer(JNIEnv *env, char *text) {
    jstring s = (*env)->NewStringUTF(env, text ? text : "");
    free(text);
    return s;
}

JNIEXPORT jstring JNICALL
Java_com_example_ndkapp_NativeLib_SetGlobal(JNIEnv *env, jclass cls, jstring jname, jstring jvalue) {
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    const char *value = (*env)->GetStringUTFChars(env, jvalue, NULL);
    pthread_mutex_lock(&lock);
    struct global *g = find(name);
    if (!g) {
        g = calloc(1, sizeof *g);
        g->name = strdup(name);
        g->next = globals;
        globals = g;
    }
    free(g->value);
    g->value = strdup(value);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    (*env)->ReleaseStringUTFChars(env, jvalue, value);
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_example_ndkapp_NativeLib_GetGlobal(JNIEnv *env, jclass cls, jstring jname) {
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    char *value = get_global(name);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    return answer(env, value);
}

/* "page?args": the text of <curdir>/page, "" when there is no such file */
JNIEXPORT jstring JNICALL
Java_com_example_ndkapp_NativeLib_LoadSilkPage(JNIEnv *env, jclass cls, jstring jparams) {
    const char *params = (*env)->GetStringUTFChars(env, jparams, NULL);
    char *dir = get_global("curdir");
    size_t page = strcspn(params, "?");
    char *path = malloc((dir ? strlen(dir) : 0) + page + 2);
    sprintf(path, "%s/%.*s", dir ? dir : ".", (int) page, params);
    (*env)->ReleaseStringUTFChars(env, jparams, params);
    free(dir);
    char *text = NULL;
    FILE *f = fopen(path, "rb");
    free(path);
    if (f) {
        fseek(f, 0, SEEK_END);
        long size = ftell(f);
        rewind(f);
        text = calloc(1, size + 1);
        if (fread(text, 1, size, f) != (size_t) size) text[0] = 0;
        fclose(f);
    }
    return answer(env, text);
}

JNIEXPORT jstring JNICALL
Java_com_example_ndkapp_NativeLib_RunSilkFile(JNIEnv *env, jclass cls, jstring jparams) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_example_ndkapp_NativeLib_RunSilk(JNIEnv *env, jclass cls, jstring jstr) {
    return (*env)->NewStringUTF(env, "");
}
