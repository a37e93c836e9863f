/*
 * A stand-in for the sync client native library (liblanravo_yojimbo_jni), the client of the game's
 * device-to-device sync server, which can't be had. It implements the natives that
 * com.lanravo.sync.YojimboSyncBridge declares, written from their names and the bridge's calls. The
 * matches and their seats live in this process, so what one seat sends reaches the other seats.
 * connect_client takes the player's seat and runs the client on the connecting thread: once every seat
 * is taken it starts the match (startMatch), then each exchange interval it tells the bridge each change
 * of a seat's connection (lost, back, or gone: left or out of reconnect time), hands it what has
 * arrived (onDidReceiveData) and, once the match is completed, the completion (onMatchCompleted), until
 * disconnect_client or until the player's own seat is gone. It fails when the seats are not all taken
 * within the pregame timeout. The opponent's seat is the other device: a run acts for it, and cuts the
 * player's own link, through com.lanravo.standin.SyncOpponent, whose natives are the last functions here.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define EXCHANGE_INTERVAL_MS 20
#define MAX_SEATS 8

struct message {
    struct message *next;
    jsize length;
    jbyte data[];
};

struct seat {
    char player_id[32];
    int connected;
    int left;           /* gone from the match: it left, or its reconnect time ran out */
    int sent_completed;
    long long lost_at;  /* when it lost its connection, while it has none */
    long long lost_ms;  /* time without a connection before that */
    struct message *inbox;
};

struct match {
    struct match *next;
    char id[32];
    int max_players;
    int seat_count;
    int max_disconnect_ms;
    long long created_at;
    long long completed_at; /* 0 while not completed */
    struct seat seats[MAX_SEATS];
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed;
static pthread_once_t once = PTHREAD_ONCE_INIT;
static struct match *matches;

/* The bridge's client: one a process; a new connect ends the loop of the one before. */
static struct {
    long generation;
    struct match *match;
    struct seat *seat;
    int logging;
    int analytics;
    int analytics_interval_ms;
} client;

static long long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static void init(void) {
    pthread_condattr_t attr;
    pthread_condattr_init(&attr);
    pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
    pthread_cond_init(&changed, &attr);
}

/* Waits, with the lock held, until something changes or the time (monotonic ms) comes. */
static void wait_until(long long when) {
    struct timespec t = {when / 1000, (when % 1000) * 1000000};
    pthread_cond_timedwait(&changed, &lock, &t);
}

static void copy_string(JNIEnv *env, jstring from, char *to, size_t size) {
    const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
    snprintf(to, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, from, chars);
}

/* The match with this id; a new one when create is set and there is none. */
static struct match *match_of(const char *id, int max_players, int create) {
    struct match *m;
    for (m = matches; m != NULL; m = m->next) {
        if (strcmp(m->id, id) == 0) {
            return m;
        }
    }
    if (!create) {
        return NULL;
    }
    m = calloc(1, sizeof *m);
    snprintf(m->id, sizeof m->id, "%s", id);
    m->max_players = max_players < 1 || max_players > MAX_SEATS ? MAX_SEATS : max_players;
    m->created_at = now_ms();
    m->next = matches;
    matches = m;
    return m;
}

/* The seat of this player; a new one when create is set and the match has room. */
static struct seat *seat_of(struct match *m, const char *player_id, int create) {
    int i;
    for (i = 0; m != NULL && i < m->seat_count; i++) {
        if (strcmp(m->seats[i].player_id, player_id) == 0) {
            return &m->seats[i];
        }
    }
    if (m == NULL || !create || m->seat_count == m->max_players) {
        return NULL;
    }
    snprintf(m->seats[m->seat_count].player_id, sizeof m->seats[0].player_id, "%s", player_id);
    return &m->seats[m->seat_count++];
}

/* The seat's client connects, or connects again; false when the seat is gone. */
static int take_seat(struct seat *s) {
    if (s->left) {
        return 0;
    }
    if (s->lost_at != 0) {
        s->lost_ms += now_ms() - s->lost_at;
        s->lost_at = 0;
    }
    s->connected = 1;
    pthread_cond_broadcast(&changed);
    return 1;
}

/* The seat's connection is lost; its reconnect time runs from now. */
static void lose_seat(struct seat *s) {
    if (s->connected) {
        s->connected = 0;
        s->lost_at = now_ms();
        pthread_cond_broadcast(&changed);
    }
}

/* A seat's state: 0 connected, 1 without a connection, 2 gone (left, or out of reconnect time). */
static int seat_state(struct match *m, struct seat *s, long long now) {
    if (!s->left && !s->connected && s->lost_ms + now - s->lost_at >= m->max_disconnect_ms) {
        s->left = 1;
    }
    return s->left ? 2 : !s->connected;
}

static int connected_count(struct match *m) {
    int i, count = 0;
    for (i = 0; m != NULL && i < m->seat_count; i++) {
        count += m->seats[i].connected;
    }
    return count;
}

/* Queues the data for every other seat of the match. */
static void send_from(JNIEnv *env, struct match *m, struct seat *from, jbyteArray data, jsize length) {
    int i;
    for (i = 0; i < m->seat_count; i++) {
        struct seat *to = &m->seats[i];
        struct message *msg, **last;
        if (to == from) {
            continue;
        }
        msg = malloc(sizeof *msg + length);
        msg->next = NULL;
        msg->length = length;
        (*env)->GetByteArrayRegion(env, data, 0, length, msg->data);
        if ((*env)->ExceptionCheck(env)) {
            free(msg);
            return;
        }
        for (last = &to->inbox; *last != NULL; last = &(*last)->next) {
        }
        *last = msg;
    }
}

/* A message as a Java byte[], freed. */
static jbyteArray to_array(JNIEnv *env, struct message *msg) {
    jbyteArray array = (*env)->NewByteArray(env, msg->length);
    (*env)->SetByteArrayRegion(env, array, 0, msg->length, msg->data);
    free(msg);
    return array;
}

/* Logs through the bridge's contraUtilsLog when logging is on. */
static void log_line(JNIEnv *env, jclass bridge, const char *text, const char *detail) {
    char line[160];
    jmethodID log;
    jstring tag, level, message;
    if (!client.logging) {
        return;
    }
    snprintf(line, sizeof line, "%s%s", text, detail);
    log = (*env)->GetStaticMethodID(env, bridge, "contraUtilsLog", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    tag = (*env)->NewStringUTF(env, "YOJIMBO");
    level = (*env)->NewStringUTF(env, "d");
    message = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticVoidMethod(env, bridge, log, tag, level, message);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, level);
    (*env)->DeleteLocalRef(env, message);
}

/* A callback that threw is reported and cleared, so the client goes on. */
static void check(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
    }
}

JNIEXPORT jboolean JNICALL Java_com_lanravo_sync_YojimboSyncBridge_connect_1client(JNIEnv *env, jclass bridge,
        jstring connect_token, jstring matchmaker_match_id, jstring player_id, jint max_players,
        jint max_pregame_timeout, jint max_disconnect, jstring local_server_ip) {
    char match_id[32], player[32];
    struct match *m;
    struct seat *s;
    long generation;
    long long deadline, last_tick, last_report;
    int completion_told = 0, i, own, told[MAX_SEATS];
    jobject self;
    jmethodID on_data, on_completed, start_match, tick_rate;
    jmethodID opponent_lost, opponent_back, opponent_left, player_lost, player_back, player_left;

    pthread_once(&once, init);
    if (connect_token == NULL || matchmaker_match_id == NULL || player_id == NULL) {
        log_line(env, bridge, "connect: no connect token or match", "");
        return JNI_FALSE;
    }
    copy_string(env, matchmaker_match_id, match_id, sizeof match_id);
    copy_string(env, player_id, player, sizeof player);
    self = (*env)->NewObject(env, bridge, (*env)->GetMethodID(env, bridge, "<init>", "()V"));
    on_data = (*env)->GetMethodID(env, bridge, "onDidReceiveData", "([B)V");
    on_completed = (*env)->GetMethodID(env, bridge, "onMatchCompleted", "(Z)V");
    start_match = (*env)->GetStaticMethodID(env, bridge, "startMatch", "()V");
    tick_rate = (*env)->GetStaticMethodID(env, bridge, "setTickRateMillis", "(I)V");
    opponent_lost = (*env)->GetMethodID(env, bridge, "onOpponentHasLostConnection", "(J)V");
    opponent_back = (*env)->GetMethodID(env, bridge, "onOpponentHasReconnected", "(J)V");
    opponent_left = (*env)->GetMethodID(env, bridge, "onOpponentHasLeftMatch", "(J)V");
    player_lost = (*env)->GetMethodID(env, bridge, "onCurrentPlayerHasLostConnection", "()V");
    player_back = (*env)->GetMethodID(env, bridge, "onCurrentPlayerHasReconnected", "()V");
    player_left = (*env)->GetMethodID(env, bridge, "onCurrentPlayerHasLeftMatch", "()V");

    pthread_mutex_lock(&lock);
    generation = ++client.generation;
    if (client.seat != NULL) {
        lose_seat(client.seat);
    }
    m = match_of(match_id, max_players, 1);
    s = seat_of(m, player, 1);
    if (s == NULL || !take_seat(s)) {
        pthread_mutex_unlock(&lock);
        log_line(env, bridge, "connect: no seat left in match ", match_id);
        return JNI_FALSE;
    }
    m->max_disconnect_ms = max_disconnect;
    client.match = m;
    client.seat = s;
    own = s - m->seats;
    deadline = now_ms() + max_pregame_timeout;
    while (generation == client.generation && connected_count(m) < m->max_players && now_ms() < deadline) {
        wait_until(deadline);
    }
    if (generation != client.generation) {
        /* disconnected or replaced by a new connect before the match started: nothing failed */
        pthread_mutex_unlock(&lock);
        return JNI_TRUE;
    }
    if (connected_count(m) < m->max_players) {
        lose_seat(s);
        pthread_mutex_unlock(&lock);
        log_line(env, bridge, "connect: the other players did not come to match ", match_id);
        return JNI_FALSE;
    }
    pthread_mutex_unlock(&lock);

    log_line(env, bridge, "match started: ", match_id);
    (*env)->CallStaticVoidMethod(env, bridge, start_match);
    check(env);
    last_tick = last_report = now_ms();
    memset(told, 0, sizeof told);
    pthread_mutex_lock(&lock);
    while (generation == client.generation && told[own] != 2) {
        struct message *inbox = NULL;
        struct { int seat, state; long long player_id; } change[MAX_SEATS];
        long long now;
        int changes = 0, completed, analytics, analytics_interval;
        wait_until(last_tick + EXCHANGE_INTERVAL_MS);
        now = now_ms();
        if (now < last_tick + EXCHANGE_INTERVAL_MS || generation != client.generation) {
            continue;
        }
        /* the seats' connection changes; while its own link is down the client hears of no other seat */
        for (i = 0; i < m->seat_count; i++) {
            int state = seat_state(m, &m->seats[i], now);
            if (state != told[i] && (i == own || told[own] == 0)) {
                change[changes].seat = i;
                change[changes].state = told[i] = state;
                change[changes++].player_id = strtoll(m->seats[i].player_id, NULL, 10);
            }
        }
        if (told[own] == 0) {
            inbox = s->inbox;
            s->inbox = NULL;
        }
        /* the server tells a completion at the exchange after it */
        completed = m->completed_at != 0 && now >= m->completed_at + EXCHANGE_INTERVAL_MS && !completion_told;
        analytics = client.analytics;
        analytics_interval = client.analytics_interval_ms;
        pthread_mutex_unlock(&lock);

        for (i = 0; i < changes; i++) {
            int state = change[i].state;
            if (change[i].seat == own) {
                (*env)->CallVoidMethod(env, self, state == 0 ? player_back : state == 1 ? player_lost : player_left);
            } else {
                (*env)->CallVoidMethod(env, self, state == 0 ? opponent_back : state == 1 ? opponent_lost : opponent_left,
                        (jlong) change[i].player_id);
            }
            check(env);
        }
        while (inbox != NULL) {
            struct message *next = inbox->next;
            jbyteArray array = to_array(env, inbox);
            (*env)->CallVoidMethod(env, self, on_data, array);
            check(env);
            (*env)->DeleteLocalRef(env, array);
            inbox = next;
        }
        if (analytics && now - last_report >= analytics_interval) {
            (*env)->CallStaticVoidMethod(env, bridge, tick_rate, (jint) (now - last_tick));
            check(env);
            last_report = now;
        }
        last_tick = now;
        if (completed) {
            completion_told = 1;
            log_line(env, bridge, "match completed: ", match_id);
            (*env)->CallVoidMethod(env, self, on_completed, s->sent_completed ? JNI_TRUE : JNI_FALSE);
            check(env);
        }
        pthread_mutex_lock(&lock);
    }
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_disconnect_1client(JNIEnv *env, jclass bridge) {
    pthread_once(&once, init);
    pthread_mutex_lock(&lock);
    client.generation++;
    if (client.seat != NULL) {
        lose_seat(client.seat);
    }
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
}

/* The in-process server has no network address; it counts as IPv4 (1), no connection as 0. */
JNIEXPORT jint JNICALL Java_com_lanravo_sync_YojimboSyncBridge_get_1client_1address_1type(JNIEnv *env, jclass bridge) {
    int type;
    pthread_mutex_lock(&lock);
    type = client.seat != NULL && client.seat->connected ? 1 : 0;
    pthread_mutex_unlock(&lock);
    return type;
}

/* With analytics on, the client reports its tick rate each interval (each exchange when 0). */
JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_start_1internal_1thread_1analytics(JNIEnv *env,
        jclass bridge, jboolean analytics_enabled, jint analytics_interval) {
    pthread_mutex_lock(&lock);
    client.analytics = analytics_enabled || analytics_interval > 0;
    client.analytics_interval_ms = analytics_interval;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_stop_1analytics(JNIEnv *env, jclass bridge) {
    pthread_mutex_lock(&lock);
    client.analytics = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_lanravo_sync_YojimboSyncBridge_get_1connected_1player_1count(JNIEnv *env, jclass bridge) {
    int count;
    pthread_mutex_lock(&lock);
    count = connected_count(client.match);
    pthread_mutex_unlock(&lock);
    return count;
}

/* The player's reconnect budget (max_disconnect) less the time its seat has been without a connection; none for a seat that is gone. */
JNIEXPORT jlong JNICALL Java_com_lanravo_sync_YojimboSyncBridge_get_1remaining_1reconnect_1time(JNIEnv *env,
        jclass bridge, jlong player_id) {
    char player[32];
    struct seat *s;
    long long left = 0;
    snprintf(player, sizeof player, "%lld", (long long) player_id);
    pthread_mutex_lock(&lock);
    s = seat_of(client.match, player, 0);
    if (s != NULL && !s->left) {
        left = client.match->max_disconnect_ms - s->lost_ms - (s->lost_at != 0 ? now_ms() - s->lost_at : 0);
    }
    pthread_mutex_unlock(&lock);
    return left > 0 ? left : 0;
}

/* Seconds on the server's clock, which starts with the match. */
JNIEXPORT jdouble JNICALL Java_com_lanravo_sync_YojimboSyncBridge_get_1server_1time(JNIEnv *env, jclass bridge) {
    double seconds = 0;
    pthread_mutex_lock(&lock);
    if (client.match != NULL) {
        seconds = (now_ms() - client.match->created_at) / 1000.0;
    }
    pthread_mutex_unlock(&lock);
    return seconds;
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_send_1game_1data(JNIEnv *env, jclass bridge,
        jbyteArray data, jint length) {
    pthread_mutex_lock(&lock);
    if (client.seat != NULL && client.seat->connected) {
        send_from(env, client.match, client.seat, data, length);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_lanravo_sync_YojimboSyncBridge_get_1exchange_1interval(JNIEnv *env, jclass bridge) {
    return EXCHANGE_INTERVAL_MS;
}

/* The player's completion completes the match; its client tells the bridge at the next exchange. */
JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_send_1match_1completed(JNIEnv *env, jclass bridge) {
    pthread_mutex_lock(&lock);
    if (client.seat != NULL && client.seat->connected) {
        client.seat->sent_completed = 1;
        if (client.match->completed_at == 0) {
            client.match->completed_at = now_ms();
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_lanravo_sync_YojimboSyncBridge_is_1match_1completed(JNIEnv *env, jclass bridge) {
    int completed;
    pthread_mutex_lock(&lock);
    completed = client.match != NULL && client.match->completed_at != 0;
    pthread_mutex_unlock(&lock);
    return completed ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_set_1game_1activity_1paused(JNIEnv *env, jclass bridge,
        jboolean paused) {
    log_line(env, bridge, "game activity ", paused ? "paused" : "resumed");
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_set_1yojimbo_1logging_1enabled(JNIEnv *env, jclass bridge,
        jboolean enabled) {
    client.logging = enabled;
}

/* com.lanravo.standin.SyncOpponent: the other device's client, as a run acts for it. */

JNIEXPORT jboolean JNICALL Java_com_lanravo_standin_SyncOpponent_join(JNIEnv *env, jclass opponent,
        jstring matchmaker_match_id, jstring player_id, jint max_players) {
    char match_id[32], player[32];
    struct seat *s;
    int joined;
    pthread_once(&once, init);
    copy_string(env, matchmaker_match_id, match_id, sizeof match_id);
    copy_string(env, player_id, player, sizeof player);
    pthread_mutex_lock(&lock);
    s = seat_of(match_of(match_id, max_players, 1), player, 1);
    joined = s != NULL && take_seat(s);
    pthread_mutex_unlock(&lock);
    return joined ? JNI_TRUE : JNI_FALSE;
}

/* The seat loses its connection, and with leave set leaves the match for good. */
static void drop_seat(JNIEnv *env, jstring matchmaker_match_id, jstring player_id, int leave) {
    char match_id[32], player[32];
    struct seat *s;
    copy_string(env, matchmaker_match_id, match_id, sizeof match_id);
    copy_string(env, player_id, player, sizeof player);
    pthread_mutex_lock(&lock);
    s = seat_of(match_of(match_id, 0, 0), player, 0);
    if (s != NULL) {
        lose_seat(s);
        s->left |= leave;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_lanravo_standin_SyncOpponent_loseConnection(JNIEnv *env, jclass opponent,
        jstring matchmaker_match_id, jstring player_id) {
    drop_seat(env, matchmaker_match_id, player_id, 0);
}

JNIEXPORT void JNICALL Java_com_lanravo_standin_SyncOpponent_leave(JNIEnv *env, jclass opponent,
        jstring matchmaker_match_id, jstring player_id) {
    drop_seat(env, matchmaker_match_id, player_id, 1);
}

/* The player's own link to the sync server is cut (up is 0) or back, as on a network drop. */
JNIEXPORT void JNICALL Java_com_lanravo_standin_SyncOpponent_setPlayerLink(JNIEnv *env, jclass opponent, jboolean up) {
    pthread_mutex_lock(&lock);
    if (client.seat != NULL) {
        if (up) {
            take_seat(client.seat);
        } else {
            lose_seat(client.seat);
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_lanravo_standin_SyncOpponent_send(JNIEnv *env, jclass opponent,
        jstring matchmaker_match_id, jstring player_id, jbyteArray data) {
    char match_id[32], player[32];
    struct match *m;
    struct seat *s;
    copy_string(env, matchmaker_match_id, match_id, sizeof match_id);
    copy_string(env, player_id, player, sizeof player);
    pthread_mutex_lock(&lock);
    m = match_of(match_id, 0, 0);
    s = seat_of(m, player, 0);
    if (s != NULL && s->connected) {
        send_from(env, m, s, data, (*env)->GetArrayLength(env, data));
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jbyteArray JNICALL Java_com_lanravo_standin_SyncOpponent_receive(JNIEnv *env, jclass opponent,
        jstring matchmaker_match_id, jstring player_id) {
    char match_id[32], player[32];
    struct seat *s;
    struct message *msg = NULL;
    copy_string(env, matchmaker_match_id, match_id, sizeof match_id);
    copy_string(env, player_id, player, sizeof player);
    pthread_mutex_lock(&lock);
    s = seat_of(match_of(match_id, 0, 0), player, 0);
    if (s != NULL && s->inbox != NULL) {
        msg = s->inbox;
        s->inbox = msg->next;
    }
    pthread_mutex_unlock(&lock);
    return msg != NULL ? to_array(env, msg) : NULL;
}
