/*
 * STAND-IN for the VISA library "wp_visa" and for the function / pattern generator behind it.
 * Neither the VISA runtime nor the instrument is on this machine: this file implements the native
 * methods of zenverex.wavepatt.VisaUtil against ONE simulated instrument held in memory.
 *
 * Settings (environment):
 *   WP_VISA_DEVICES  number of devices the scan reports (default 1; 0 = none found)
 *   WP_VISA_DIR      folder where each upload is written as NAME.txt (kind, name, freq, ampl,
 *                    offset, count, then one value per line); DATA:DEL removes the file
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux stubs/wp_visa.c
 *        -o libwp_visa.so
 */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_USER 4
#define MAX_ERRS 20
#define NAME_LEN 16

static const char *BUILTINS[] = {"VOLATILE", "EXP_RISE", "EXP_FALL", "NEG_RAMP", "SINC", "CARDIAC"};
#define N_BUILTINS 6

typedef struct {
    char name[NAME_LEN];
    const char *kind;
    int n;
    float *samples;
    double freq, ampl, offs;
} Wave;

static Wave store[MAX_USER];
static int nstore;
static int pattMode;                       /* 0: USER (arbitrary), 1: PATT */
static char active[2][NAME_LEN] = {"EXP_RISE", "VOLATILE"};
static double freq = 1000.0, ampl = 0.1, offs = 0.0;
static char pattFreq[32] = "1E6", pattClock[8] = "POS";
static char errs[MAX_ERRS][64];
static int nerrs;

static void pushError(const char *e) {
    if (nerrs < MAX_ERRS)
        snprintf(errs[nerrs++], sizeof errs[0], "%s", e);
}

static int numDevices(void) {
    const char *s = getenv("WP_VISA_DEVICES");
    return s ? atoi(s) : 1;
}

/* Addresses are SIM<i>::WPSIM::INSTR for i below the device count. */
static int validAddr(const char *addr) {
    int i;
    char tail[32];
    return sscanf(addr, "SIM%d::%31s", &i, tail) == 2 && strcmp(tail, "WPSIM::INSTR") == 0
        && i >= 0 && i < numDevices();
}

static int isBuiltin(const char *name) {
    for (int i = 0; i < N_BUILTINS; i++)
        if (strcmp(BUILTINS[i], name) == 0)
            return 1;
    return 0;
}

static int findWave(const char *name) {
    for (int i = 0; i < nstore; i++)
        if (strcmp(store[i].name, name) == 0)
            return i;
    return -1;
}

static void dumpPath(char *path, size_t size, const char *name) {
    const char *dir = getenv("WP_VISA_DIR");
    if (dir)
        snprintf(path, size, "%s/%s.txt", dir, name);
    else
        path[0] = 0;
}

static void dump(const Wave *w) {
    char path[512];
    dumpPath(path, sizeof path, w->name);
    FILE *f = path[0] ? fopen(path, "w") : NULL;
    if (!f)
        return;
    fprintf(f, "%s\n%s\n%.9g\n%.9g\n%.9g\n%d\n", w->kind, w->name, w->freq, w->ampl, w->offs, w->n);
    for (int i = 0; i < w->n; i++)
        fprintf(f, "%.9g\n", w->samples[i]);
    fclose(f);
}

/* Runs one command; a query's reply goes to out with a newline, a setting leaves out empty. */
static void execute(const char *command, char *out, size_t size) {
    char cmd[256], *arg, *p;
    snprintf(cmd, sizeof cmd, "%s", command);
    p = cmd + strlen(cmd);
    while (p > cmd && (isspace((unsigned char) p[-1]) || p[-1] == ';'))
        *--p = 0;
    p = cmd;
    while (*p == ':' || isspace((unsigned char) *p))
        p++;
    arg = strchr(p, ' ');
    if (arg) {
        *arg++ = 0;
        while (isspace((unsigned char) *arg))
            arg++;
    }
    for (char *c = p; *c; c++)
        *c = toupper((unsigned char) *c);
    out[0] = 0;

    if (strcmp(p, "*IDN?") == 0)
        snprintf(out, size, "SIMULATED,WPSIM,0,1.0\n");
    else if (strcmp(p, "*RST") == 0) {
        pattMode = 0;
        freq = 1000.0, ampl = 0.1, offs = 0.0;
    }
    else if (strcmp(p, "*CLS") == 0)
        nerrs = 0;
    else if (strcmp(p, "SYST:ERR?") == 0) {
        if (nerrs == 0)
            snprintf(out, size, "0,\"No error\"\n");
        else {
            snprintf(out, size, "%s\n", errs[0]);
            memmove(errs[0], errs[1], sizeof errs[0] * --nerrs);
        }
    }
    else if (strcmp(p, "FUNC?") == 0)
        snprintf(out, size, "%s\n", pattMode ? "PATT" : "USER");
    else if (strcmp(p, "FUNC") == 0 && arg && (strcasecmp(arg, "USER") == 0 || strcasecmp(arg, "PATT") == 0))
        pattMode = strcasecmp(arg, "PATT") == 0;
    else if (strcmp(p, "FUNC:USER?") == 0 || strcmp(p, "FUNC:PATT?") == 0)
        snprintf(out, size, "%s\n", active[strcmp(p, "FUNC:PATT?") == 0]);
    else if ((strcmp(p, "FUNC:USER") == 0 || strcmp(p, "FUNC:PATT") == 0) && arg) {
        for (char *c = arg; *c; c++)
            *c = toupper((unsigned char) *c);
        if (isBuiltin(arg) || findWave(arg) >= 0)
            snprintf(active[strcmp(p, "FUNC:PATT") == 0], NAME_LEN, "%s", arg);
        else
            pushError("-224,\"Illegal parameter value\"");
    }
    else if (strcmp(p, "DATA:CAT?") == 0) {
        size_t len = 0;
        for (int i = 0; i < N_BUILTINS; i++)
            len += snprintf(out + len, size - len, "%s\"%s\"", i ? "," : "", BUILTINS[i]);
        for (int i = 0; i < nstore; i++)
            len += snprintf(out + len, size - len, ",\"%s\"", store[i].name);
        snprintf(out + len, size - len, "\n");
    }
    else if (strcmp(p, "DATA:DEL") == 0 && arg) {
        int i = findWave(arg);
        if (i < 0 || isBuiltin(arg) || strcmp(active[0], arg) == 0 || strcmp(active[1], arg) == 0)
            pushError("-221,\"Settings conflict; cannot delete\"");
        else {
            char path[512];
            dumpPath(path, sizeof path, arg);
            if (path[0])
                remove(path);
            free(store[i].samples);
            store[i] = store[--nstore];
        }
    }
    else if (strcmp(p, "FREQ?") == 0)
        snprintf(out, size, "%.9g\n", freq);
    else if (strcmp(p, "FREQ") == 0 && arg)
        freq = atof(arg);
    else if (strcmp(p, "VOLT?") == 0)
        snprintf(out, size, "%.9g\n", ampl);
    else if (strcmp(p, "VOLT") == 0 && arg)
        ampl = atof(arg);
    else if (strcmp(p, "VOLT:OFFS?") == 0)
        snprintf(out, size, "%.9g\n", offs);
    else if (strcmp(p, "VOLT:OFFS") == 0 && arg)
        offs = atof(arg);
    else if (strcmp(p, "DIG:PATT:FREQ?") == 0)
        snprintf(out, size, "%s\n", pattFreq);
    else if (strcmp(p, "DIG:PATT:FREQ") == 0 && arg)
        snprintf(pattFreq, sizeof pattFreq, "%s", arg);
    else if (strcmp(p, "DIG:PATT:CLOC?") == 0)
        snprintf(out, size, "%s\n", pattClock);
    else if (strcmp(p, "DIG:PATT:CLOC") == 0 && arg && (strcasecmp(arg, "NEG") == 0 || strcasecmp(arg, "POS") == 0))
        snprintf(pattClock, sizeof pattClock, "%s", arg);
    else {
        pushError("-113,\"Undefined header\"");
        /* a query gets the error as its answer, so the reader is not left waiting */
        if (*p && p[strlen(p) - 1] == '?')
            snprintf(out, size, "%s\n", errs[nerrs - 1]);
    }
}

JNIEXPORT jstring JNICALL Java_zenverex_wavepatt_VisaUtil_sendCommand
  (JNIEnv *env, jobject self, jstring addr, jstring command) {
    const char *a = (*env)->GetStringUTFChars(env, addr, NULL);
    int ok = validAddr(a);
    (*env)->ReleaseStringUTFChars(env, addr, a);
    if (!ok) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "zenverex/wavepatt/VisaException"),
                         "Invalid resource address");
        return NULL;
    }
    char out[1024];
    const char *c = (*env)->GetStringUTFChars(env, command, NULL);
    execute(c, out, sizeof out);
    (*env)->ReleaseStringUTFChars(env, command, c);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_zenverex_wavepatt_VisaUtil_sendWave
  (JNIEnv *env, jobject self, jboolean pattern, jstring addr, jfloatArray data, jstring name,
   jboolean paramOnly, jstring f, jstring a, jstring o, jlong vi) {
    const char *s = (*env)->GetStringUTFChars(env, addr, NULL);
    int ok = validAddr(s);
    (*env)->ReleaseStringUTFChars(env, addr, s);
    if (!ok)
        return (*env)->NewStringUTF(env, "Invalid resource address");

    const char *fs = (*env)->GetStringUTFChars(env, f, NULL);
    const char *as = (*env)->GetStringUTFChars(env, a, NULL);
    const char *os = (*env)->GetStringUTFChars(env, o, NULL);
    double nf = atof(fs), na = atof(as), no = atof(os);
    (*env)->ReleaseStringUTFChars(env, f, fs);
    (*env)->ReleaseStringUTFChars(env, a, as);
    (*env)->ReleaseStringUTFChars(env, o, os);
    if (!pattern)
        freq = nf, ampl = na, offs = no;
    if (paramOnly)
        return NULL;

    char upper[NAME_LEN];
    const char *ns = (*env)->GetStringUTFChars(env, name, NULL);
    snprintf(upper, sizeof upper, "%s", ns);
    (*env)->ReleaseStringUTFChars(env, name, ns);
    for (char *c = upper; *c; c++)
        *c = toupper((unsigned char) *c);
    if (upper[0] == 0)
        return (*env)->NewStringUTF(env, "Waveform name is empty");

    Wave w = {{0}, pattern ? "PATT" : "USER", 0, NULL, nf, na, no};
    snprintf(w.name, sizeof w.name, "%s", upper);
    w.n = (*env)->GetArrayLength(env, data);
    w.samples = malloc(sizeof(float) * (w.n ? w.n : 1));
    (*env)->GetFloatArrayRegion(env, data, 0, w.n, w.samples);

    int i = findWave(upper);
    if (isBuiltin(upper) && strcmp(upper, "VOLATILE") != 0) {
        free(w.samples);
        return (*env)->NewStringUTF(env, "Built-in waveforms cannot be overwritten");
    }
    if (strcmp(upper, "VOLATILE") != 0) {
        if (i < 0 && nstore == MAX_USER) {
            free(w.samples);
            return (*env)->NewStringUTF(env, "Not enough memory: at most 4 user waveforms");
        }
        if (i < 0)
            i = nstore++;
        else
            free(store[i].samples);
        store[i] = w;
    }
    dump(&w);
    if (strcmp(upper, "VOLATILE") == 0)
        free(w.samples);
    return NULL;
}

JNIEXPORT jstring JNICALL Java_zenverex_wavepatt_VisaUtil_scan
  (JNIEnv *env, jobject self, jobjectArray addrs, jobjectArray names) {
    int n = numDevices(), max = (*env)->GetArrayLength(env, addrs);
    char addr[64];
    for (int i = 0; i < n && i < max; i++) {
        snprintf(addr, sizeof addr, "SIM%d::WPSIM::INSTR", i);
        (*env)->SetObjectArrayElement(env, addrs, i, (*env)->NewStringUTF(env, addr));
        (*env)->SetObjectArrayElement(env, names, i, (*env)->NewStringUTF(env, "WPSIM simulated generator"));
    }
    return NULL;
}

JNIEXPORT jstring JNICALL Java_zenverex_wavepatt_VisaUtil_readSTB
  (JNIEnv *env, jobject self, jstring addr, jobjectArray errors, jlong vi) {
    int max = (*env)->GetArrayLength(env, errors);
    for (int i = 0; i < max; i++)
        (*env)->SetObjectArrayElement(env, errors, i,
                                      (*env)->NewStringUTF(env, i < nerrs && i < max - 1 ? errs[i] : ""));
    nerrs = 0;
    return NULL;
}

JNIEXPORT jlong JNICALL Java_zenverex_wavepatt_VisaUtil_findDefaultRM
  (JNIEnv *env, jobject self) {
    return 1;
}

JNIEXPORT jlong JNICALL Java_zenverex_wavepatt_VisaUtil_findViHandle
  (JNIEnv *env, jobject self, jlong rm, jstring addr) {
    return 2;
}

JNIEXPORT jlong JNICALL Java_zenverex_wavepatt_VisaUtil_closeHandle
  (JNIEnv *env, jobject self, jlong rm, jlong vi) {
    return 0;
}
