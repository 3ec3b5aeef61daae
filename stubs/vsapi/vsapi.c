/*
 * Stand-in for the native library vsapijni and the guide server behind it, which can't be had
 * here. It implements only the functions of com.fenmeto.jni.vsapi that the app calls: the session
 * (start, stop), settings in <home>/vsapi.ini, favorites in <home>/favorite/<tag>.ini, and zone
 * and column queries over a small catalogue read from the folder named by the environment
 * variable VSAPI_DATA (columns.tsv and zones.tsv, tab-separated with a header line).
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define MAX_ROWS 512
#define MAX_LINE 2048
#define MAX_COLS 16

typedef struct {
	int id, parent;
	char *name, *abname, *pinyin, *acronym;
} Column;

typedef struct {
	int id, content;
	int columns[MAX_COLS], ncolumns;
	char *name, *abname, *province, *city, *address, *appUrl, *appIcon, *package;
	double latitude, longitude;
	int rank, rankUsers, clients;
	double distance;
} Zone;

static char home[1024];
static int started;
static int loaded;
static Column columns[MAX_ROWS];
static int ncolumns;
static Zone zones[MAX_ROWS];
static int nzones;
static Zone *zoneRows[MAX_ROWS];
static int nzoneRows;
static Column *columnRows[MAX_ROWS];
static int ncolumnRows;

/* ---------------------------------------------------------------- helpers */

static char *dupOrNull(const char *s)
{
	return (s && *s) ? strdup(s) : NULL;
}

static void chomp(char *s)
{
	size_t n = strlen(s);
	while (n > 0 && (s[n - 1] == '\n' || s[n - 1] == '\r')) s[--n] = 0;
}

/* Splits a tab-separated line in place; empty cells stay as empty strings. */
static int splitTabs(char *line, char **cells, int max)
{
	int n = 0;
	cells[n++] = line;
	for (char *p = line; *p && n < max; p++) {
		if (*p == '\t') {
			*p = 0;
			cells[n++] = p + 1;
		}
	}
	return n;
}

static void makeDirs(const char *path)
{
	char buf[1024];
	snprintf(buf, sizeof buf, "%s", path);
	for (char *p = buf + 1; *p; p++) {
		if (*p == '/') {
			*p = 0;
			mkdir(buf, 0755);
			*p = '/';
		}
	}
	mkdir(buf, 0755);
}

static void setStaticString(JNIEnv *env, jclass cls, const char *field, const char *value)
{
	jfieldID id = (*env)->GetStaticFieldID(env, cls, field, "Ljava/lang/String;");
	(*env)->SetStaticObjectField(env, cls, id, value ? (*env)->NewStringUTF(env, value) : NULL);
}

static void setString(JNIEnv *env, jobject obj, const char *field, const char *value)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID id = (*env)->GetFieldID(env, cls, field, "Ljava/lang/String;");
	(*env)->SetObjectField(env, obj, id, value ? (*env)->NewStringUTF(env, value) : NULL);
}

static void setInt(JNIEnv *env, jobject obj, const char *field, int value)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	(*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, field, "I"), value);
}

static void setLong(JNIEnv *env, jobject obj, const char *field, jlong value)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	(*env)->SetLongField(env, obj, (*env)->GetFieldID(env, cls, field, "J"), value);
}

/* A Java string as a malloc'ed C string; NULL stays NULL. */
static char *cString(JNIEnv *env, jstring s)
{
	if (!s) return NULL;
	const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(utf);
	(*env)->ReleaseStringUTFChars(env, s, utf);
	return copy;
}

/* ---------------------------------------------------------------- catalogue */

static void freeCatalogue(void)
{
	for (int i = 0; i < ncolumns; i++) {
		free(columns[i].name); free(columns[i].abname);
		free(columns[i].pinyin); free(columns[i].acronym);
	}
	for (int i = 0; i < nzones; i++) {
		Zone *z = &zones[i];
		free(z->name); free(z->abname); free(z->province); free(z->city);
		free(z->address); free(z->appUrl); free(z->appIcon); free(z->package);
	}
	ncolumns = nzones = 0;
	loaded = 0;
}

/* Reads one table; returns the number of rows, or -1 when the file can't be read. */
static int readTable(const char *dir, const char *file, void (*row)(char **cells, int n))
{
	char path[1024], line[MAX_LINE];
	snprintf(path, sizeof path, "%s/%s", dir, file);
	FILE *f = fopen(path, "r");
	if (!f) return -1;
	int rows = 0;
	fgets(line, sizeof line, f); /* header */
	while (fgets(line, sizeof line, f)) {
		chomp(line);
		if (!*line) continue;
		char *cells[20];
		int n = splitTabs(line, cells, 20);
		row(cells, n);
		rows++;
	}
	fclose(f);
	return rows;
}

/* id parent name abname pinyin acronym */
static void columnRow(char **c, int n)
{
	if (n < 6 || ncolumns >= MAX_ROWS) return;
	Column *col = &columns[ncolumns++];
	col->id = atoi(c[0]);
	col->parent = atoi(c[1]);
	col->name = dupOrNull(c[2]);
	col->abname = dupOrNull(c[3]);
	col->pinyin = dupOrNull(c[4]);
	col->acronym = dupOrNull(c[5]);
}

/* id content columns name abname province city address latitude longitude rank rank_users
   clients app_url app_icon package */
static void zoneRow(char **c, int n)
{
	if (n < 16 || nzones >= MAX_ROWS) return;
	Zone *z = &zones[nzones++];
	memset(z, 0, sizeof *z);
	z->id = atoi(c[0]);
	z->content = atoi(c[1]);
	for (char *p = c[2]; *p && z->ncolumns < MAX_COLS; ) {
		z->columns[z->ncolumns++] = (int) strtol(p, &p, 10);
		while (*p == ',' || *p == ' ') p++;
	}
	z->name = dupOrNull(c[3]);
	z->abname = dupOrNull(c[4]);
	z->province = dupOrNull(c[5]);
	z->city = dupOrNull(c[6]);
	z->address = dupOrNull(c[7]);
	z->latitude = atof(c[8]);
	z->longitude = atof(c[9]);
	z->rank = atoi(c[10]);
	z->rankUsers = atoi(c[11]);
	z->clients = atoi(c[12]);
	z->appUrl = dupOrNull(c[13]);
	z->appIcon = dupOrNull(c[14]);
	z->package = dupOrNull(c[15]);
}

static void loadCatalogue(void)
{
	freeCatalogue();
	const char *dir = getenv("VSAPI_DATA");
	if (!dir || !*dir) return;
	if (readTable(dir, "columns.tsv", columnRow) < 0 || readTable(dir, "zones.tsv", zoneRow) < 0) {
		freeCatalogue();
		return;
	}
	loaded = 1;
}

static Column *findColumn(int id)
{
	for (int i = 0; i < ncolumns; i++)
		if (columns[i].id == id) return &columns[i];
	return NULL;
}

/* Whether column id lies in the subtree of root (root itself included). */
static int inSubtree(int id, int root)
{
	for (int depth = 0; depth < MAX_ROWS && id != 0; depth++) {
		if (id == root) return 1;
		Column *c = findColumn(id);
		if (!c) return 0;
		id = c->parent;
	}
	return 0;
}

static int zoneInColumn(const Zone *z, int root)
{
	for (int i = 0; i < z->ncolumns; i++)
		if (inSubtree(z->columns[i], root)) return 1;
	return 0;
}

static int contains(const char *s, const char *part)
{
	return s && strstr(s, part) != NULL;
}

static double distanceTo(const Zone *z, double lat, double lon)
{
	double rad = M_PI / 180.0;
	double a = (z->latitude - lat) * rad, b = (z->longitude - lon) * rad;
	double h = pow(sin(a / 2), 2) + cos(z->latitude * rad) * cos(lat * rad) * pow(sin(b / 2), 2);
	return 2 * asin(sqrt(h)) * 6378137.0;
}

/* Ties keep the catalogue's order: the rows point into one array. */
static int byOrder(const Zone *a, const Zone *b)
{
	return a < b ? -1 : a > b;
}

static int byDistance(const void *pa, const void *pb)
{
	const Zone *a = *(Zone * const *) pa, *b = *(Zone * const *) pb;
	return a->distance < b->distance ? -1 : a->distance > b->distance ? 1 : byOrder(a, b);
}

static int byClients(const void *pa, const void *pb)
{
	const Zone *a = *(Zone * const *) pa, *b = *(Zone * const *) pb;
	return a->clients != b->clients ? b->clients - a->clients : byOrder(a, b);
}

/* ---------------------------------------------------------------- ini files */

/* Reads a whole file into lines; returns the count. */
static int readLines(const char *path, char lines[][MAX_LINE], int max)
{
	FILE *f = fopen(path, "r");
	if (!f) return 0;
	int n = 0;
	while (n < max && fgets(lines[n], MAX_LINE, f)) {
		chomp(lines[n]);
		n++;
	}
	fclose(f);
	return n;
}

static void writeLines(const char *path, char lines[][MAX_LINE], int n)
{
	FILE *f = fopen(path, "w");
	if (!f) return;
	for (int i = 0; i < n; i++) fprintf(f, "%s\n", lines[i]);
	fclose(f);
}

/* The ini files are read and rewritten whole through one buffer, by one caller at a time. */
static char iniLines[MAX_ROWS][MAX_LINE];
static pthread_mutex_t iniLock = PTHREAD_MUTEX_INITIALIZER;

static void settingsPath(char *path, size_t size)
{
	snprintf(path, size, "%s/vsapi.ini", home);
}

/* Finds key in section ("" is the part before any [section]); returns its line or -1, and sets
   *end to the line where a new key of that section goes (-1 when the section is missing). */
static int findSetting(int n, const char *section, const char *key, int *end)
{
	int in = (*section == 0);
	size_t klen = strlen(key);
	*end = in ? 0 : -1;
	for (int i = 0; i < n; i++) {
		char *l = iniLines[i];
		if (l[0] == '[') {
			char *close = strchr(l, ']');
			in = close && (size_t) (close - l - 1) == strlen(section) && !strncmp(l + 1, section, close - l - 1);
			if (in) *end = i + 1;
			continue;
		}
		if (!in) continue;
		*end = i + 1;
		if (!strncmp(l, key, klen) && l[klen] == '=') return i;
	}
	return -1;
}

/* ---------------------------------------------------------------- favorites */

static void favoritePath(char *path, size_t size, int tag)
{
	snprintf(path, size, "%s/favorite/%d.ini", home, tag);
}

static int findFavorite(int n, int content)
{
	for (int i = 0; i < n; i++)
		if (atoi(iniLines[i]) == content && strchr(iniLines[i], '=')) return i;
	return -1;
}

/* ---------------------------------------------------------------- JNI */

JNIEXPORT jint JNICALL Java_com_fenmeto_jni_vsapi_start(JNIEnv *env, jclass cls, jstring sHome,
		jstring sMAC, jstring sApp, jstring sServer, jint bNoIpCache)
{
	char *h = cString(env, sHome);
	if (!h) return -1;
	snprintf(home, sizeof home, "%s", h);
	free(h);
	makeDirs(home);
	loadCatalogue();
	char session[64];
	srand((unsigned) time(NULL) ^ (unsigned) clock());
	snprintf(session, sizeof session, "%08x%08x", (unsigned) rand(), (unsigned) time(NULL));
	started = 1;
	setStaticString(env, cls, "sHomeDir", home);
	setStaticString(env, cls, "sSession", session);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_fenmeto_jni_vsapi_stop(JNIEnv *env, jclass cls)
{
	started = 0;
	nzoneRows = ncolumnRows = 0;
	setStaticString(env, cls, "sSession", NULL);
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_fenmeto_jni_vsapi_getString(JNIEnv *env, jclass cls,
		jstring section, jstring key, jstring def)
{
	char path[1100];
	settingsPath(path, sizeof path);
	char *s = cString(env, section), *k = cString(env, key);
	pthread_mutex_lock(&iniLock);
	int end, n = readLines(path, iniLines, MAX_ROWS);
	int i = k ? findSetting(n, s ? s : "", k, &end) : -1;
	jstring result = def;
	if (i >= 0) result = (*env)->NewStringUTF(env, strchr(iniLines[i], '=') + 1);
	pthread_mutex_unlock(&iniLock);
	free(s);
	free(k);
	return result;
}

JNIEXPORT jint JNICALL Java_com_fenmeto_jni_vsapi_setString(JNIEnv *env, jclass cls,
		jstring section, jstring key, jstring value)
{
	if (!*home || !key) return -1;
	char path[1100];
	settingsPath(path, sizeof path);
	char *s = cString(env, section), *k = cString(env, key), *v = cString(env, value);
	const char *sec = s ? s : "";
	pthread_mutex_lock(&iniLock);
	int end, n = readLines(path, iniLines, MAX_ROWS - 2);
	int i = findSetting(n, sec, k, &end);
	if (i < 0) {
		if (end < 0) {
			snprintf(iniLines[n++], MAX_LINE, "[%s]", sec);
			end = n;
		}
		memmove(iniLines[end + 1], iniLines[end], (size_t) (n - end) * MAX_LINE);
		n++;
		i = end;
	}
	snprintf(iniLines[i], MAX_LINE, "%s=%s", k, v ? v : "");
	writeLines(path, iniLines, n);
	pthread_mutex_unlock(&iniLock);
	free(s); free(k); free(v);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_fenmeto_jni_vsapi_zonesOpen(JNIEnv *env, jclass cls,
		jintArray columnIds, jint type, jstring region, jlong l0, jlong l1, jlong l2, jlong l3,
		jlong l4, jint start, jint step, jint unusedSort, jint page, jint size, jint sort)
{
	nzoneRows = 0;
	if (!started || !loaded) return -1;
	int ncol = columnIds ? (*env)->GetArrayLength(env, columnIds) : 0;
	jint *cols = ncol ? (*env)->GetIntArrayElements(env, columnIds, NULL) : NULL;
	char *keyword = cString(env, region);
	double lat = l1 / 3600000.0, lon = l0 / 3600000.0;
	Zone *found[MAX_ROWS];
	int nfound = 0;
	for (int i = 0; i < nzones; i++) {
		Zone *z = &zones[i];
		if (type != 0 && z->content != type) continue;
		if (keyword && *keyword && !contains(z->name, keyword) && !contains(z->abname, keyword)
				&& !contains(z->province, keyword) && !contains(z->city, keyword)) continue;
		if (columnIds) {
			int in = 0;
			for (int c = 0; c < ncol && !in; c++) in = zoneInColumn(z, cols[c]);
			if (!in) continue;
		}
		z->distance = distanceTo(z, lat, lon);
		found[nfound++] = z;
	}
	if (cols) (*env)->ReleaseIntArrayElements(env, columnIds, cols, JNI_ABORT);
	free(keyword);
	if (sort == 1) qsort(found, nfound, sizeof found[0], byDistance);
	else if (sort == 2) qsort(found, nfound, sizeof found[0], byClients);
	int first = size > 0 ? page * size : 0;
	int last = size > 0 ? first + size : nfound;
	for (int i = first; i < last && i < nfound; i++) zoneRows[nzoneRows++] = found[i];
	return nzoneRows;
}

JNIEXPORT jint JNICALL Java_com_fenmeto_jni_vsapi_zonesRead(JNIEnv *env, jclass cls, jint i,
		jobject zone)
{
	if (i < 0 || i >= nzoneRows || !zone) return -1;
	Zone *z = zoneRows[i];
	setInt(env, zone, "id", z->id);
	setInt(env, zone, "uContentID", z->content);
	setString(env, zone, "sName", z->name);
	setString(env, zone, "sAbName", z->abname);
	setString(env, zone, "sProvince", z->province);
	setString(env, zone, "sCity", z->city);
	setString(env, zone, "sAddress", z->address);
	setLong(env, zone, "latitude", llround(z->latitude * 3600000.0));
	setLong(env, zone, "longitude", llround(z->longitude * 3600000.0));
	setInt(env, zone, "uRank", z->rank);
	setInt(env, zone, "uRankUsers", z->rankUsers);
	setInt(env, zone, "uClients", z->clients);
	setString(env, zone, "sAppUrl", z->appUrl);
	setString(env, zone, "sAppIcon", z->appIcon);
	setString(env, zone, "sPackageName", z->package);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_fenmeto_jni_vsapi_zonesClose(JNIEnv *env, jclass cls)
{
	nzoneRows = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_fenmeto_jni_vsapi_columnsOpen(JNIEnv *env, jclass cls,
		jint column, jint zone, jint type, jstring keyword, jstring region, jstring filter,
		jint tree)
{
	ncolumnRows = 0;
	if (!started || !loaded) return -1;
	for (int i = 0; i < ncolumns; i++)
		if (columns[i].parent == column) columnRows[ncolumnRows++] = &columns[i];
	return ncolumnRows;
}

JNIEXPORT jint JNICALL Java_com_fenmeto_jni_vsapi_columnsRead(JNIEnv *env, jclass cls, jint i,
		jobject col)
{
	if (i < 0 || i >= ncolumnRows || !col) return -1;
	Column *c = columnRows[i];
	int count = 0;
	for (int z = 0; z < nzones; z++) count += zoneInColumn(&zones[z], c->id);
	setInt(env, col, "id", c->id);
	setString(env, col, "sName", c->name);
	setString(env, col, "sAbname", c->abname);
	setString(env, col, "sPinyin", c->pinyin);
	setString(env, col, "sAcronym", c->acronym);
	setInt(env, col, "iContents", count);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_fenmeto_jni_vsapi_columnsClose(JNIEnv *env, jclass cls)
{
	ncolumnRows = 0;
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_fenmeto_jni_vsapi_getFavoriteS(JNIEnv *env, jclass cls,
		jint tag, jint index)
{
	char path[1100];
	favoritePath(path, sizeof path, tag);
	pthread_mutex_lock(&iniLock);
	int n = readLines(path, iniLines, MAX_ROWS), seen = 0;
	const char *content = "";
	for (int i = 0; i < n; i++) {
		char *eq = strchr(iniLines[i], '=');
		if (!eq) continue;
		if (seen++ == index) {
			*eq = 0;
			content = iniLines[i];
			break;
		}
	}
	jstring result = (*env)->NewStringUTF(env, content);
	pthread_mutex_unlock(&iniLock);
	return result;
}

JNIEXPORT jint JNICALL Java_com_fenmeto_jni_vsapi_isFavorite(JNIEnv *env, jclass cls, jint tag,
		jint content, jint type)
{
	char path[1100];
	favoritePath(path, sizeof path, tag);
	pthread_mutex_lock(&iniLock);
	int found = findFavorite(readLines(path, iniLines, MAX_ROWS), content) >= 0;
	pthread_mutex_unlock(&iniLock);
	return found;
}

JNIEXPORT jint JNICALL Java_com_fenmeto_jni_vsapi_newFavorite(JNIEnv *env, jclass cls, jint tag,
		jint content, jint type)
{
	if (!*home) return -1;
	char path[1100];
	snprintf(path, sizeof path, "%s/favorite", home);
	makeDirs(path);
	favoritePath(path, sizeof path, tag);
	pthread_mutex_lock(&iniLock);
	int n = readLines(path, iniLines, MAX_ROWS - 1);
	if (findFavorite(n, content) < 0) {
		snprintf(iniLines[n++], MAX_LINE, "%d=%d", content, type);
		writeLines(path, iniLines, n);
	}
	pthread_mutex_unlock(&iniLock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_fenmeto_jni_vsapi_delFavorite(JNIEnv *env, jclass cls, jint tag,
		jint content, jint type)
{
	char path[1100];
	favoritePath(path, sizeof path, tag);
	pthread_mutex_lock(&iniLock);
	int n = readLines(path, iniLines, MAX_ROWS);
	int i = findFavorite(n, content);
	if (i >= 0) {
		memmove(iniLines[i], iniLines[i + 1], (size_t) (n - i - 1) * MAX_LINE);
		writeLines(path, iniLines, n - 1);
	}
	pthread_mutex_unlock(&iniLock);
	return i >= 0 ? 0 : -1;
}
