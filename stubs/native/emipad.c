/*
 * Stand-in for libemipad, the game's native engine (a game engine and renderer that is not here).
 * This is a plain stand-in, not the engine: it draws nothing. It implements every native method
 * of com.cylafen.emergencymobile.utility.NativeLibrary and makes the callbacks the Java side
 * waits for, driven by the small game data it reads from the expansion file through
 * NativeLibrary.getAssetFileContent (sample in stubs/data: game/missions.txt, game/sounds.txt,
 * texts/<language>.txt). Its play: after a mission's loading frames, each tap (touch up)
 * completes the mission's next objective; all done wins, running past the time limit in frames
 * loses. The profile (medals, highscores, bought packs, news version, ...) is a text file in the
 * files folder given to connectToNative.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PKG "com/cylafen/emergencymobile/"
#define FN(name) JNICALL Java_com_cylafen_emergencymobile_utility_NativeLibrary_##name
#define STR "Ljava/lang/String;"

/* GLFragment.STATE_* */
enum { LOADING = 0, CONTINUE = 1, QUIT = 2, PAUSE = 3 };
/* classes, cached in JNI_OnLoad: FindClass on other threads may reach another class loader */
enum { C_LIB, C_CAMPAIGN, C_GL, C_ACT, C_SOUND, NCLS };
static const char *clsname[NCLS] = { PKG "utility/NativeLibrary", PKG "userinterface/CampaignFragment",
	PKG "userinterface/GLFragment", PKG "EmergencyActivity", PKG "utility/Soundmanager" };
static jclass cls[NCLS];

#define MAXM 32
#define MAXC 8
#define MAXO 8
#define MAXS 32
#define MAXT 512

typedef struct { int text, points, bonus, within, frame; } Objective;
typedef struct {
	int id, camp, order; /* camp: index into camps, -1 for the command center (not listed) */
	char *title, *brief, *video, *image, *help, *achievement;
	float thumb;
	int load, limit, silver, gold, squad, sound, failtext, survival;
	int nobj;
	Objective obj[MAXO];
	int medal, high; /* profile */
} Mission;
typedef struct { int index, bought; char *product, *name; } Campaign;
typedef struct { int sid; char *folder, *file; } Sound;
typedef struct { char *tag, *text; } Text;

static Mission missions[MAXM];
static Campaign camps[MAXC];
static Sound sounds[MAXS];
static Text texts[MAXT];
static int nmissions, ncamps, nsounds, ntexts;
static char *gamebuf, *soundbuf, *textbuf;

static char lang[16], dir[512];
static int tutorial, lefthanded, news, adseen, squads;
static int next = -1; /* id of the mission to load next (changeSetting) */
static Mission *cur;
static int state = QUIT, after, loading, frames, done, pauses, helpgiven, helpopen;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	JNIEnv *e;
	int i;
	if ((*vm)->GetEnv(vm, (void **)&e, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
	for (i = 0; i < NCLS; i++) {
		jclass c = (*e)->FindClass(e, clsname[i]);
		if (!c) return JNI_ERR;
		cls[i] = (*e)->NewGlobalRef(e, c);
		(*e)->DeleteLocalRef(e, c);
	}
	return JNI_VERSION_1_6;
}

/* static Java callbacks; nothing is called while an exception is pending */
static jmethodID method(JNIEnv *e, int c, const char *name, const char *sig) {
	if ((*e)->ExceptionCheck(e)) return NULL;
	return (*e)->GetStaticMethodID(e, cls[c], name, sig);
}

static void call(JNIEnv *e, int c, const char *name, const char *sig, ...) {
	va_list a;
	jmethodID m = method(e, c, name, sig);
	if (!m) return;
	va_start(a, sig);
	(*e)->CallStaticVoidMethodV(e, cls[c], m, a);
	va_end(a);
}

static jstring jstr(JNIEnv *e, const char *s) { return (*e)->NewStringUTF(e, s); }

static void cstr(JNIEnv *e, jstring s, char *out, size_t n) {
	const char *c = (*e)->GetStringUTFChars(e, s, NULL);
	snprintf(out, n, "%s", c);
	(*e)->ReleaseStringUTFChars(e, s, c);
}

/* a file of the expansion file, NUL-terminated, or NULL */
static char *readasset(JNIEnv *e, const char *path) {
	jmethodID m = method(e, C_LIB, "getAssetFileContent", "(" STR ")[B");
	jstring p;
	jbyteArray b;
	char *s = NULL;
	if (!m) return NULL;
	p = jstr(e, path);
	b = (*e)->CallStaticObjectMethod(e, cls[C_LIB], m, p);
	if (b && !(*e)->ExceptionCheck(e)) {
		jsize n = (*e)->GetArrayLength(e, b);
		s = malloc(n + 1);
		(*e)->GetByteArrayRegion(e, b, 0, n, (jbyte *)s);
		s[n] = 0;
	}
	(*e)->DeleteLocalRef(e, p);
	return s;
}

static int split(char *line, char **tok, int max) {
	int n = 0;
	char *save, *t;
	for (t = strtok_r(line, " \t\r", &save); t && n < max; t = strtok_r(NULL, " \t\r", &save)) tok[n++] = t;
	return n;
}

static char *nextline(char **save, char *buf) {
	return strtok_r(buf, "\n", save);
}

static const char *text(const char *tag) {
	int i;
	for (i = 0; i < ntexts; i++)
		if (!strcmp(texts[i].tag, tag)) return texts[i].text;
	return tag;
}

static Mission *mission(int id) {
	int i;
	for (i = 0; i < nmissions; i++)
		if (missions[i].id == id) return &missions[i];
	return NULL;
}

/* the mission after m in its campaign, or NULL */
static Mission *following(Mission *m) {
	Mission *n = m + 1;
	return m->camp >= 0 && n < missions + nmissions && n->camp == m->camp ? n : NULL;
}

static int unlocked(Mission *m) {
	Campaign *c = &camps[m->camp];
	if (*c->product && !c->bought) return 0;
	return m->order == 0 || (m - 1)->medal > 0;
}

static void loadtexts(JNIEnv *e) {
	char path[64], *save, *l;
	free(textbuf);
	ntexts = 0;
	snprintf(path, sizeof path, "texts/%s.txt", lang);
	textbuf = readasset(e, path);
	if (!textbuf) textbuf = readasset(e, "texts/UK.txt");
	if (!textbuf) return;
	for (l = nextline(&save, textbuf); l && ntexts < MAXT; l = nextline(&save, NULL)) {
		char *eq = strchr(l, '='), *cr = strchr(l, '\r');
		if (cr) *cr = 0;
		if (*l == '#' || !eq) continue;
		*eq = 0;
		texts[ntexts].tag = l;
		texts[ntexts++].text = eq + 1;
	}
}

static void loadgame(JNIEnv *e) {
	char *save, *l, *t[20];
	int n;
	free(gamebuf);
	free(soundbuf);
	nmissions = ncamps = nsounds = 0;
	gamebuf = readasset(e, "game/missions.txt");
	for (l = gamebuf ? nextline(&save, gamebuf) : NULL; l; l = nextline(&save, NULL)) {
		n = split(l, t, 20);
		if (n == 4 && !strcmp(t[0], "campaign") && ncamps < MAXC) {
			Campaign *c = &camps[ncamps++];
			c->index = atoi(t[1]);
			c->product = strcmp(t[2], "-") ? t[2] : "";
			c->name = t[3];
			c->bought = 0;
		} else if (n == 17 && (!strcmp(t[0], "mission") || !strcmp(t[0], "hq")) && nmissions < MAXM) {
			Mission *m = &missions[nmissions++];
			memset(m, 0, sizeof *m);
			m->id = atoi(t[1]);
			m->camp = strcmp(t[0], "hq") && ncamps ? ncamps - 1 : -1;
			m->order = m->camp >= 0 && nmissions > 1 && m[-1].camp == m->camp ? m[-1].order + 1 : 0;
			m->title = t[2], m->brief = t[3], m->video = t[4], m->image = t[5];
			m->thumb = atof(t[6]);
			m->load = atoi(t[7]), m->limit = atoi(t[8]), m->silver = atoi(t[9]), m->gold = atoi(t[10]);
			m->help = strcmp(t[11], "-") ? t[11] : "";
			m->squad = atoi(t[12]);
			m->achievement = strcmp(t[13], "-") ? t[13] : "";
			m->sound = atoi(t[14]), m->failtext = atoi(t[15]), m->survival = atoi(t[16]);
		} else if (n == 5 && !strcmp(t[0], "objective") && nmissions && missions[nmissions - 1].nobj < MAXO) {
			Mission *m = &missions[nmissions - 1];
			Objective *o = &m->obj[m->nobj++];
			o->text = atoi(t[1]), o->points = atoi(t[2]), o->bonus = atoi(t[3]), o->within = atoi(t[4]);
		}
	}
	soundbuf = readasset(e, "game/sounds.txt");
	for (l = soundbuf ? nextline(&save, soundbuf) : NULL; l; l = nextline(&save, NULL)) {
		if (split(l, t, 3) == 3 && *t[0] != '#' && nsounds < MAXS) {
			sounds[nsounds].sid = atoi(t[0]);
			sounds[nsounds].folder = t[1];
			sounds[nsounds++].file = t[2];
		}
	}
}

static void profilepath(char *p, size_t n) { snprintf(p, n, "%s/profile.txt", dir); }

/* 0 when there is none yet */
static int loadprofile(void) {
	char p[600], line[256], k[32], s[64];
	int a, b, c, i;
	FILE *f;
	profilepath(p, sizeof p);
	if (!*dir || !(f = fopen(p, "r"))) return 0;
	while (fgets(line, sizeof line, f)) {
		if (sscanf(line, "mission %d %d %d", &a, &b, &c) == 3 && mission(a)) {
			mission(a)->medal = b;
			mission(a)->high = c;
		} else if (sscanf(line, "bought %63s", s) == 1) {
			for (i = 0; i < ncamps; i++)
				if (!strcmp(camps[i].product, s)) camps[i].bought = 1;
		} else if (sscanf(line, "%31s %d", k, &a) == 2) {
			if (!strcmp(k, "news")) news = a;
			else if (!strcmp(k, "adseen")) adseen = a;
			else if (!strcmp(k, "squads")) squads = a;
		}
	}
	fclose(f);
	return 1;
}

static void saveprofile(void) {
	char p[600];
	int i;
	FILE *f;
	profilepath(p, sizeof p);
	if (!*dir || !(f = fopen(p, "w"))) return;
	fprintf(f, "news %d\nadseen %d\nsquads %d\n", news, adseen, squads);
	for (i = 0; i < ncamps; i++)
		if (camps[i].bought) fprintf(f, "bought %s\n", camps[i].product);
	for (i = 0; i < nmissions; i++)
		if (missions[i].medal || missions[i].high)
			fprintf(f, "mission %d %d %d\n", missions[i].id, missions[i].medal, missions[i].high);
	fclose(f);
}

JNIEXPORT void FN(connectToNative)(JNIEnv *e, jclass c, jobject assets, jstring language, jstring files) {
	int i;
	cstr(e, language, lang, sizeof lang);
	cstr(e, files, dir, sizeof dir);
	loadgame(e);
	loadtexts(e);
	news = adseen = squads = 0; /* a new profile starts with none */
	if (!loadprofile()) saveprofile();
	for (i = 0; i < nsounds; i++) {
		jstring a = jstr(e, sounds[i].folder), b = jstr(e, sounds[i].file);
		call(e, C_SOUND, "initSample", "(I" STR STR "Z)V", sounds[i].sid, a, b, JNI_FALSE);
		(*e)->DeleteLocalRef(e, a);
		(*e)->DeleteLocalRef(e, b);
	}
}

JNIEXPORT jstring FN(getLocalizedStringFromTagString)(JNIEnv *e, jclass c, jstring tag) {
	char t[256];
	cstr(e, tag, t, sizeof t);
	return jstr(e, text(t));
}

JNIEXPORT jstring FN(getLocalizedStringFromTagInteger)(JNIEnv *e, jclass c, jint key) {
	char t[16];
	snprintf(t, sizeof t, "%d", key);
	return jstr(e, text(t));
}

/* CampaignFragment.insertEntry(isGroup, isUnlocked, then in the order it hands them on: orderNumber,
 * campaignIndex, internNumber, purchaseable (mission: isBonus), name, productId (mission: briefing),
 * videoFile, imageFile, highscore, medal, thumbnail) */
static void insert(JNIEnv *e, jboolean group, jboolean open, int order, int campindex, int id, jboolean buy,
		const char *name, const char *product, const char *video, const char *image, int high, int medal, float thumb) {
	jstring s[4] = { jstr(e, name), jstr(e, product), jstr(e, video), jstr(e, image) };
	int i;
	call(e, C_CAMPAIGN, "insertEntry", "(ZZIIIZ" STR STR STR STR "IIF)V", group, open, order, campindex, id, buy,
			s[0], s[1], s[2], s[3], high, medal, (double)thumb);
	for (i = 0; i < 4; i++) (*e)->DeleteLocalRef(e, s[i]);
}

JNIEXPORT void FN(getCampaignsAndMissions)(JNIEnv *e, jclass c) {
	int i, j;
	for (i = 0; i < ncamps; i++) {
		Campaign *k = &camps[i];
		int open = !*k->product || k->bought;
		insert(e, JNI_TRUE, open, 0, k->index, 0, JNI_FALSE, text(k->name), k->product, "", "", 0, 0, 0);
		for (j = 0; j < nmissions; j++) {
			Mission *m = &missions[j];
			if (m->camp != i) continue;
			insert(e, JNI_FALSE, unlocked(m), m->order, k->index, m->id, !open, text(m->title), text(m->brief),
					m->video, m->image, m->high, m->medal, m->thumb);
		}
	}
}

JNIEXPORT void FN(changeSetting)(JNIEnv *e, jclass c, jint index, jstring language, jboolean tut, jboolean left) {
	char l[16];
	cstr(e, language, l, sizeof l);
	tutorial = tut;
	lefthanded = left;
	if (mission(index)) next = index;
	if (strcmp(l, lang)) {
		strcpy(lang, l);
		loadtexts(e);
	}
}

static void start(Mission *m) {
	int i;
	cur = m;
	state = m ? LOADING : QUIT;
	after = CONTINUE;
	loading = m ? m->load : 0;
	frames = done = pauses = helpgiven = helpopen = 0;
	for (i = 0; m && i < m->nobj; i++) m->obj[i].frame = 0;
	if (m && m->camp < 0 && squads) { /* the command center shows the new squads */
		squads = 0;
		saveprofile();
	}
}

JNIEXPORT void FN(initGlEngine)(JNIEnv *e, jclass c, jint width, jint height, jint compression, jboolean tablet) {
	start(mission(next));
}

JNIEXPORT void FN(restartLevel)(JNIEnv *e, jclass c) {
	start(cur);
}

/* a new GL context: textures load again, then the game goes on where it was */
JNIEXPORT void FN(recreateGLContext)(JNIEnv *e, jclass c) {
	if (!cur || state == QUIT || state == LOADING) return;
	after = state;
	state = LOADING;
	loading = cur->load;
}

/* the end of a mission: GameResult's record, profile, achievement, GLFragment.gameQuit */
static void end(JNIEnv *e, int won) {
	Mission *m = cur, *n = following(m);
	char r[512];
	int i, len, points = 0, bonus = 0, eff = 0, surv = 0, total, medal = 0, old = m->high, unlock = -1;
	jstring s;
	state = QUIT;
	for (i = 0; i < done; i++) {
		points += m->obj[i].points;
		if (m->obj[i].frame <= m->obj[i].within) bonus += m->obj[i].bonus;
	}
	if (won) {
		eff = m->limit > frames ? m->limit - frames : 0;
		surv = m->survival;
	}
	total = points + bonus + eff + surv;
	if (won) {
		medal = total >= m->gold ? 3 : total >= m->silver ? 2 : 1;
		if (n && !m->medal) unlock = n->order;
	}
	len = snprintf(r, sizeof r, "%d:%d:%d:%d:%d:%d.%02d:%d:%d:%d:%d:%d:%d:%d:%d:%d", won, eff, total, m->silver, m->gold,
			frames / 30, frames % 30 * 100 / 30, won ? 0 : m->failtext, medal, medal > m->medal ? 0 : 1, won, surv,
			n ? n->id : -1, unlock, old, done);
	for (i = 0; i < done; i++)
		len += snprintf(r + len, sizeof r - len, ":%d:%d:%d", m->obj[i].text, m->obj[i].points,
				m->obj[i].frame <= m->obj[i].within ? m->obj[i].bonus : 0);
	if (won) {
		if (medal > m->medal) m->medal = medal;
		if (total > m->high) m->high = total;
		if (m->squad) squads = 1;
	}
	saveprofile();
	if (won && *m->achievement) {
		s = jstr(e, m->achievement);
		call(e, C_LIB, "reportAchievementStep", "(" STR "ZI)V", s, JNI_TRUE, 1);
		(*e)->DeleteLocalRef(e, s);
	}
	if (won && total > old) call(e, C_LIB, "reportHighScore", "(II)V", total, 1);
	s = jstr(e, r);
	call(e, C_GL, "gameQuit", "(" STR ")V", s);
	(*e)->DeleteLocalRef(e, s);
}

JNIEXPORT jint FN(drawFrame)(JNIEnv *e, jclass c) {
	if (state == LOADING) {
		if (loading > 0) {
			loading--;
			return LOADING;
		}
		state = after;
		call(e, C_ACT, "catchLoadFinished", "()V");
	} else if (state == CONTINUE && cur->limit > 0 && ++frames > cur->limit) {
		end(e, 0);
	}
	return state;
}

/* GLRenderer passes (action, x0, y0, x1, y1, x2, y2, x3, y3, pointer count); action 0 down, 1 up, 2 move */
JNIEXPORT void FN(touch)(JNIEnv *e, jclass c, jint action, jint x0, jint y0, jint x1, jint y1, jint x2, jint y2,
		jint x3, jint y3, jint count) {
	int i;
	if (state != CONTINUE || action != 1 || done >= cur->nobj) return;
	cur->obj[done++].frame = frames;
	for (i = 0; i < nsounds; i++)
		if (sounds[i].sid == cur->sound) {
			char name[256];
			jmethodID m = method(e, C_SOUND, "playSample", "(" STR "ZI)I");
			jstring s;
			snprintf(name, sizeof name, "%s/%s", sounds[i].folder, sounds[i].file);
			s = jstr(e, name);
			if (m) (*e)->CallStaticIntMethod(e, cls[C_SOUND], m, s, JNI_FALSE, 0);
			(*e)->DeleteLocalRef(e, s);
		}
	if (done == cur->nobj) end(e, 1);
}

/* back: closes an open mission help page first, else pauses or resumes */
JNIEXPORT void FN(onBackPressed)(JNIEnv *e, jclass c) {
	if (helpopen) helpopen = 0;
	else if (state == CONTINUE) state = PAUSE, pauses++;
	else if (state == PAUSE) state = CONTINUE;
}

/* the mission's help topic on its first pause while the tutorial is on; in a mission (not the
 * command center) the help page is one more level that back closes */
JNIEXPORT jstring FN(GetHelpTopicOnPause)(JNIEnv *e, jclass c) {
	if (state != PAUSE || !tutorial || pauses != 1 || helpgiven || !*cur->help) return jstr(e, "");
	helpgiven = 1;
	helpopen = cur->camp >= 0;
	return jstr(e, cur->help);
}

JNIEXPORT jstring FN(GetMissionPackScreenOnPause)(JNIEnv *e, jclass c) {
	return jstr(e, "");
}

JNIEXPORT jboolean FN(HasAnyNewSquads)(JNIEnv *e, jclass c) {
	return squads != 0;
}

JNIEXPORT jboolean FN(reportCampaignWasBought)(JNIEnv *e, jclass c, jstring product) {
	char p[64];
	int i, known = 0;
	cstr(e, product, p, sizeof p);
	for (i = 0; i < ncamps; i++)
		if (*camps[i].product && !strcmp(camps[i].product, p)) camps[i].bought = known = 1;
	if (known) saveprofile();
	return known;
}

JNIEXPORT void FN(profileSetLatestWebNewsVersion)(JNIEnv *e, jclass c, jint version) {
	news = version;
}

JNIEXPORT void FN(profileSetEMHQAdvertisementSeen)(JNIEnv *e, jclass c, jint seen) {
	adseen = seen;
}

JNIEXPORT void FN(profileSave)(JNIEnv *e, jclass c) {
	saveprofile();
}

JNIEXPORT void FN(CleanUp)(JNIEnv *e, jclass c) {
	saveprofile();
	cur = NULL;
	state = QUIT;
}
