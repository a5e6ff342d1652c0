"""Stand-in for the app's JSON API, used by the tests and the start command; not the real server.

Serves the `v1/...` endpoints of the Android app's Retrofit interfaces under `/api/`, backed by an
in-memory store seeded from a JSON data file (state changes last for the life of the process),
plus generated placeholder media under `/media/`.

Usage: python3 stubs/api_server.py [--port N] [--data stubs/api_data.json]
Binds 127.0.0.1 only; port 0 (default) picks a free port. Prints `LISTENING <port>` once listening.
"""
import argparse
import copy
import datetime as dt
import json
import os
import re
import secrets
import struct
import sys
import threading
import time
import uuid
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlparse

PER_PAGE = 15
LOCK = threading.RLock()
CTX = threading.local()  # per-request: base URL ("http://host:port")


class ApiError(Exception):
    def __init__(self, status, body):
        super().__init__(status)
        self.status, self.body = status, body


def fail(status, message):
    raise ApiError(status, {"message": message})


def fail_data(message):
    raise ApiError(422, {"data": {"message": message}})


def not_found(what="Ressource introuvable"):
    fail(404, what)


# ----------------------------------------------------------------------------------------------
# Placeholder media
# ----------------------------------------------------------------------------------------------

def _png(rgb=(0x3A, 0x7B, 0xD5), size=8):
    raw = b"".join(b"\x00" + bytes(rgb) * size for _ in range(size))

    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data) & 0xFFFFFFFF)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def _wav(seconds=1, rate=8000):
    data = b"\x80" * (rate * seconds)  # 8-bit unsigned silence
    return (b"RIFF" + struct.pack("<I", 36 + len(data)) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate, 1, 8)
            + b"data" + struct.pack("<I", len(data)) + data)


def _mp4():
    # A minimal ftyp box followed by an empty mdat: enough bytes with a video content type.
    ftyp = b"isom" + struct.pack(">I", 512) + b"isomiso2avc1mp41"
    return struct.pack(">I", 8 + len(ftyp)) + b"ftyp" + ftyp + struct.pack(">I", 8) + b"mdat"


PNG_BYTES, WAV_BYTES, MP4_BYTES = _png(), _wav(), _mp4()
UPLOADS = {}  # media name -> (content type, bytes), e.g. avatars/1.png


def media_payload(name):
    if name in UPLOADS:
        return UPLOADS[name]
    ext = name.rsplit(".", 1)[-1].lower() if "." in name else ""
    if ext in ("png", "jpg", "jpeg", "gif", "webp"):
        return "image/png", PNG_BYTES
    if ext in ("wav", "mp3", "m4a", "aac", "ogg"):
        return "audio/wav", WAV_BYTES
    if ext in ("mp4", "m3u8", "mov", "webm"):
        return "video/mp4", MP4_BYTES
    return None


def media_id(name):
    # A stable id per media file, so the app downloads each file once.
    return zlib.crc32(name.encode()) & 0x7fffffff if name else None


def media_size(name):
    return len(media_payload(name)[1]) if name else None


def media(name):
    if not name:
        return None
    if re.match(r"^https?://", name):
        return name
    return "%s/media/%s" % (CTX.base, name)


# ----------------------------------------------------------------------------------------------
# Small helpers
# ----------------------------------------------------------------------------------------------

def now():
    return int(time.time())


def fmt_dt(ts):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(ts))


def fmt_d(ts):
    return time.strftime("%Y-%m-%d", time.localtime(ts))


def parse_dt(s):
    for f in ("%Y-%m-%d %H:%M:%S", "%Y-%m-%dT%H:%M:%S", "%Y-%m-%d"):
        try:
            return dt.datetime.strptime(str(s).strip(), f)
        except ValueError:
            pass
    return None


def truthy(v):
    if isinstance(v, list):
        v = v[0] if v else None
    return str(v).lower() in ("1", "true", "yes", "on")


def as_ids(value):
    """Filter value -> set of ints. Accepts [1,2], ["1"], [{"id":1}], a scalar, or null."""
    if value is None:
        return set()
    if not isinstance(value, list):
        value = [value]
    out = set()
    for v in value:
        if isinstance(v, dict):
            v = v.get("id")
        try:
            out.add(int(v))
        except (TypeError, ValueError):
            pass
    return out


def by_id(items, ident):
    try:
        ident = int(ident)
    except (TypeError, ValueError):
        return None
    for it in items:
        if it["id"] == ident:
            return it
    return None


def schedule_serialize(days):
    """Same packing as ScheduleDay.serialize: days sorted, first moved last, 7 bits each."""
    days = sorted(days, key=lambda d: d["day"])
    days = days[1:] + days[:1]
    value = 0
    for d in days:
        raw = (8 if d.get("morning") else 0) | (4 if d.get("noon") else 0) | (2 if d.get("afternoon") else 0) \
            | (1 if d.get("evening") else 0) | (int(d["day"]) << 4)
        value = (value << 7) | raw
    return value


def schedule_slots(mask):
    """Bitmask -> set of (calendar day 1=Sunday..7=Saturday, period bit)."""
    out = set()
    mask = int(mask)
    for _ in range(7):
        chunk, mask = mask & 0x7F, mask >> 7
        for bit in (8, 4, 2, 1):
            if chunk & bit:
                out.add((chunk >> 4, bit))
    return out


def slot_of(ts):
    t = time.localtime(ts)
    day = (t.tm_wday + 1) % 7 + 1  # Monday(0) -> 2 ... Sunday(6) -> 1, like java.util.Calendar
    h = t.tm_hour
    bit = 8 if h < 12 else 4 if h < 14 else 2 if h < 18 else 1
    return day, bit


# ----------------------------------------------------------------------------------------------
# Store
# ----------------------------------------------------------------------------------------------

class Store:
    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            d = json.load(f)
        self.d = d
        t0 = now() - now() % 3600  # occurrences start on the hour
        self.start_time = now()
        for key in ("group_courses",):
            for g in d[key]:
                g.setdefault("level_id", (g["id"] % 3) + 1)
        self.courses = {g["id"]: g for g in d["group_courses"]}
        fc = d["free_training_course"]
        self.courses[fc["id"]] = fc
        self.books = {}
        for b in d["books"] + d.get("past_books", []):
            b = dict(b, kind="book", start_at=t0 + int(b["start_in_hours"]) * 3600)
            b["end_at"] = b["start_at"] + self.courses[b["group_course_id"]]["duration"]
            self.books[b["id"]] = b
        self.slots = {}
        for s in d["slots"] + d.get("past_slots", []):
            s = dict(s, kind="slot", group_course_id=fc["id"], start_at=t0 + int(s["start_in_hours"]) * 3600)
            s["end_at"] = s["start_at"] + fc["duration"]
            self.slots[s["id"]] = s
        for lv in d["lives"]:
            lv["start"] = t0 + int(lv["start_in_minutes"]) * 60 if lv["start_in_minutes"] >= 0 \
                else now() + int(lv["start_in_minutes"]) * 60
            lv["end"] = lv["start"] + int(lv["duration_minutes"]) * 60
        self.members = {}
        for m in d["members"]:
            self.members[m["id"]] = self._init_member(m)
        for m in self.members.values():  # seed total_booking counts other people; add the members' own bookings
            for i in m["booked_books"]:
                self.books[i]["total_booking"] += 1
            for i in m["booked_slots"]:
                self.slots[i]["total_booking"] += 1
        self.tokens = {}    # access token -> member id
        self.refresh = {}   # refresh token -> (member id, access token)
        self.installations = {}
        self.next_id = 10000

    def new_id(self):
        self.next_id += 1
        return self.next_id

    def _init_member(self, m):
        m = copy.deepcopy(m)
        n = now()
        m["profiling"] = dict({"done": False, "profiling_goals": [], "motivations": [], "sports": [],
                               "exercice_places": [], "level_id": None, "number_trainings_week": None,
                               "schedule": None}, **(m.get("profiling") or {}))
        m["booked_books"] = set(m.get("booked_books", []))
        m["booked_slots"] = set(m.get("booked_slots", []))
        for k in ("favorite_trainings", "favorite_exercises", "favorite_programs"):
            m[k] = set(m.get(k, []))
        m["done_trainings"] = [{"id": i + 1, "training_id": x["training_id"], "date": n - x["days_ago"] * 86400,
                                "is_good_training": x["is_good_training"], "comment": x.get("comment") or "",
                                "duration": x.get("duration"), "activity_id": None}
                               for i, x in enumerate(m.get("done_trainings", []))]
        m["done_episodes"] = [{"episode_id": x["episode_id"], "date": n - x["days_ago"] * 86400,
                               "is_good": x.get("is_good"), "activity_id": None} for x in m.get("done_episodes", [])]
        m["entries"] = [{"id": i + 1, "club_id": x["club_id"], "date": n - x["days_ago"] * 86400}
                        for i, x in enumerate(m.get("entries", []))]
        m["duopass"] = [{"id": i + 1, "friend_id": x["friend_id"], "date": fmt_d(n + x["days_from_now"] * 86400)}
                        for i, x in enumerate(m.get("duopass", []))]
        m["past_books"] = list(m.get("past_book_ids", []))
        m["past_slots"] = list(m.get("past_slot_ids", []))
        m.setdefault("ratings", {})        # book id -> {"id","mark","comment"}
        m.setdefault("views", [])
        m.setdefault("program_choices", {})  # "pid:week:day" -> activity id
        m.setdefault("finished_activities", [])
        m["current_program"] = ({"id": m["current_program_id"], "start_at": n}
                                if m.get("current_program_id") else None)
        return m

    def member_by_email(self, email):
        email = (email or "").strip().lower()
        for m in self.members.values():
            if m["email"].lower() == email:
                return m
        return None

    def issue_token(self, m):
        access, refresh = secrets.token_hex(24), secrets.token_hex(24)
        self.tokens[access] = m["id"]
        self.refresh[refresh] = (m["id"], access)
        return {"token_type": "bearer", "access_token": access, "refresh_token": refresh, "expires_in": 3600}

    def revoke_member(self, mid):
        for tok in [t for t, v in self.tokens.items() if v == mid]:
            del self.tokens[tok]
        for tok in [t for t, v in self.refresh.items() if v[0] == mid]:
            del self.refresh[tok]

    # lookups
    def item(self, key, ident):
        return by_id(self.d[key], ident)

    def occurrence(self, ident, kind):
        src = self.books if kind == "book" else self.slots
        try:
            return src.get(int(ident))
        except (TypeError, ValueError):
            return None


S = None  # the Store, set in main()


# ----------------------------------------------------------------------------------------------
# Serializers (Gson keys as in data/model)
# ----------------------------------------------------------------------------------------------

def j_item(x, with_specialities=False, **extra):
    out = dict(j_zone(x), is_live=False)
    if with_specialities or "specialities" in x:
        out["specialities"] = list(x.get("specialities") or [])
    out.update(extra)
    return out


def j_zone(z):
    return {"id": z["id"], "name": z["name"], "image_inactive": media(z.get("image_inactive")),
            "image_active": media(z.get("image_active")), "image_inactive_id": media_id(z.get("image_inactive")),
            "image_inactive_size": media_size(z.get("image_inactive")), "image_active_media_id": media_id(z.get("image_active")),
            "image_active_media_size": media_size(z.get("image_active"))}


def j_zones(ids):
    return [j_zone(z) for z in S.d["body_zones"] if z["id"] in set(ids)]


def j_items(key, ids):
    ids = set(ids or [])
    return [j_item(x) for x in S.d[key] if x["id"] in ids]


def j_duration(x):
    return dict(j_zone(x), min=x["min"], max=x["max"])


def j_level(lv):
    if not lv:
        return None
    return {"id": lv["id"], "name": lv["name"], "description": lv.get("description"), "level": lv["level"],
            "icon": media(lv.get("icon")), "profiling_name": lv.get("profiling_name"),
            "icon_id": media_id(lv.get("icon")), "icon_size": media_size(lv.get("icon"))}


def j_category(cid):
    c = S.item("categories", cid)
    return {"id": c["id"], "name": c["name"], "color": c["color"]} if c else None


def j_sport(s):
    s = s if isinstance(s, dict) else S.item("sports", s)
    return dict(j_zone(s), category=j_category(s.get("category_id")), specialities=list(s.get("specialities") or []))


def j_coach(cid):
    c = S.item("coaches", cid)
    if not c:
        return None
    return {"id": c["id"], "name": c["name"], "title": c["title"], "picture": media(c["picture"]),
            "job_title": c.get("job_title"), "tip": c["tip"]}


def j_club(c, m=None):
    return {"id": c["id"], "name": c["name"], "address": c["address"], "city": c["city"], "zip_code": c["zip_code"],
            "is_main": 1 if m and m.get("main_club_id") == c["id"] else 0, "should_transition": c.get("should_transition", 0)}


def j_pclub(c):
    if not c:
        return None
    return {"id": c["id"], "address": c["address"], "city": c["city"], "name": c["name"], "zip_code": c["zip_code"]}


def j_clubs(ids, m=None):
    return [j_club(c, m) for c in S.d["clubs"] if c["id"] in set(ids or [])]


def j_user(m):
    p = m["profiling"]
    sub = m.get("subscription")
    if sub:
        sub = {"id": sub["id"], "name": sub["name"], "valid_from": sub["valid_from"], "valid_through": sub["valid_through"],
               "price": float(sub["price"]),
               "subscription_options": [dict(o, price=float(o["price"]), picture=media(o["picture"]))
                                        for o in S.d["subscription_options"] if o["id"] in sub.get("option_ids", [])]}
    clubs = sorted(j_clubs(m.get("club_ids"), m), key=lambda c: -c["is_main"])
    return {
        "id": m["id"], "neoness_contact_id": m.get("neoness_contact_id", 0),
        "neoness_contact_user_id": m.get("neoness_contact_user_id", 0), "customer_number": m.get("customer_number", 0),
        "first_name": m.get("first_name"), "last_name": m.get("last_name"), "email": m["email"],
        "birth_date": m.get("birth_date"), "landline": m.get("landline"), "mobile": m.get("mobile"),
        "gender": m.get("gender"), "hash_id": m.get("hash_id"), "number_trainings_week": p.get("number_trainings_week"),
        "bar_code_number": m.get("bar_code_number"), "avatar": media(m.get("avatar")), "address": m.get("address"),
        "clubs": clubs, "subscription": sub,
        "sports": [j_item(s, True) for s in S.d["sports"] if s["id"] in set(p.get("sports") or [])],
        "profiling_goals": j_items("profiling_goals", p.get("profiling_goals")),
        "level": j_level(S.item("levels", p.get("level_id"))),
        "exercice_places": j_items("training_places", p.get("exercice_places")),
        "schedule": p.get("schedule"), "motivations": j_items("motivations", p.get("motivations")),
        "has_notification_enabled": m.get("has_notification_enabled"),
        "can_book_group_courses": bool(m.get("can_book_group_courses")), "is_customer": bool(m.get("is_customer")),
        "is_covid19": bool(m.get("is_covid19")), "is_sync_enabled": bool(m.get("is_sync_enabled")),
        "last_club_entry": m.get("last_club_entry"), "concatenated_options": m.get("concatenated_options"),
        "status": m.get("status"), "training_settings": m.get("training_settings"),
        "is_android_satisfaction_enabled": bool(m.get("is_android_satisfaction_enabled")),
        "has_duopass": bool(m.get("has_duopass")), "has_customized_programs_access": bool(m.get("has_customized_programs_access")),
        "has_free_training": bool(m.get("has_free_training")),
    }


def j_group_course(g, m=None, book_id=None):
    pic = media(g["picture"])
    fb = m["ratings"].get(book_id) if (m and book_id is not None) else None
    club_ids = sorted({b["club_id"] for b in list(S.books.values()) + list(S.slots.values()) if b["group_course_id"] == g["id"]})
    return {"id": g["id"], "name": g["name"], "picture": pic, "list_picture": pic, "card_picture": pic,
            "booking_preview_picture": pic, "past_event_picture": pic, "description": g["description"],
            "activity_id": g["activity_id"], "duration": g["duration"], "level": None,
            "goals": [{"id": x["id"], "name": x["name"]} for x in S.d["goals"] if x["id"] in g.get("goal_ids", [])],
            "body_zones": [{"id": z["id"], "name": z["name"], "image_inactive": media(z["image_inactive"]),
                            "image_active": media(z["image_active"])} for z in S.d["body_zones"] if z["id"] in g.get("body_zone_ids", [])],
            "clubs_count": str(len(club_ids)), "clubs": j_clubs(club_ids, m), "feedback": fb, "is_live": g.get("is_live", 0)}


def j_book(b, m=None):
    booked = b["id"] in (m["booked_books"] if b["kind"] == "book" else m["booked_slots"]) if m else False
    return {"id": b["id"], "neoness_id": b["neoness_id"], "start_at": b["start_at"], "end_at": b["end_at"],
            "capacity": b["capacity"], "total_booking": b["total_booking"],
            "group_course": j_group_course(S.courses[b["group_course_id"]], m, b["id"]),
            "club": j_pclub(S.item("clubs", b["club_id"])), "is_booked": booked,
            "need_reservation": bool(b.get("need_reservation", True)), "program": None}


def last_feedback(m, tid):
    if not m:
        return None
    done = [x for x in m["done_trainings"] if x["training_id"] == tid]
    if not done:
        return None
    x = max(done, key=lambda e: e["date"])
    return {"id": x["id"], "date": fmt_dt(x["date"]), "is_good_training": bool(x["is_good_training"]),
            "comment": x.get("comment") or "", "duration": x.get("duration")}


def j_min_training(t, m=None, feedback=None):
    pic = media(t["picture"])
    return {"id": t["id"], "name": t["name"], "duration": t["duration"], "url_image": pic, "level": t["level"],
            "body_zones": j_zones(t["body_zone_ids"]), "sport": j_sport(t["sport_id"]), "pictures": [pic],
            "speciality": t.get("speciality"), "feedback": feedback if feedback is not None else last_feedback(m, t["id"]),
            "is_favorite": bool(m and t["id"] in m["favorite_trainings"]), "picture_id": media_id(t["picture"]),
            "picture_size": media_size(t["picture"]),
            "program": None}


def j_train_ex(e, rep, order, variant_ids=()):
    mach = S.item("machines", e.get("machine_id"))
    return {"id": e["id"], "is_brake": False, "name": e["name"], "picture": media(e["picture"]), "video": media(e.get("video")),
            "machine": mach["name"] if mach else None,
            "repetition": {"unit": rep.get("unit") or "", "count": int(rep.get("count") or 0), "specificity": rep.get("specificity")},
            "body_zones": j_zones(e["body_zone_ids"]), "picture_id": media_id(e["picture"]), "picture_size": media_size(e["picture"]),
            "video_id": media_id(e.get("video")), "video_size": media_size(e.get("video")), "variants": [j_train_ex(S.item("exercises", v), rep, order) for v in variant_ids], "order": order}


def j_brake_ex(st):
    # A "brake" step is played as one rest exercise (is_brake) lasting the step's duration in seconds;
    # its id is kept apart from the real exercises' ids.
    return {"id": 1000000 + st["id"], "is_brake": True, "name": st["name"], "picture": None, "video": None, "machine": None,
            "repetition": {"unit": "time", "count": int(st.get("duration") or 0), "specificity": None}, "body_zones": [],
            "picture_id": None, "picture_size": None, "video_id": None, "video_size": None, "variants": [], "order": 1}


def j_training(t, m=None):
    steps = []
    for st in t["steps"]:
        exs = [j_train_ex(S.item("exercises", x["exercise_id"]), x["repetition"], i + 1, x.get("variant_ids", ())) for i, x in enumerate(st["exercises"])]
        if st["type"] == "brake" and not exs:
            exs = [j_brake_ex(st)]
        steps.append({"id": st["id"], "name": st["name"], "main_goal": st.get("main_goal"), "type": st["type"],
                      "duration": st.get("duration"), "exercises": exs})
    return {"id": t["id"], "name": t["name"], "sport": j_sport(t["sport_id"]), "difficulty": t.get("difficulty"),
            "duration": t["duration"], "picture": media(t["picture"]), "speciality": t.get("speciality"),
            "uses_machines": bool(t["machine_ids"]), "body_zones": j_zones(t["body_zone_ids"]),
            "goals": [j_zone(g) for g in S.d["goals"] if g["id"] in t["goal_ids"]], "coach": j_coach(t["coach_id"]),
            "machines": [j_machine_small(x) for x in S.d["machines"] if x["id"] in t["machine_ids"]], "steps": steps,
            "is_favorite": bool(m and t["id"] in m["favorite_trainings"]), "picture_id": media_id(t["picture"]),
            "picture_size": media_size(t["picture"]),
            "level": t["level"], "training_places": j_items("training_places", t.get("place_ids"))}


def j_machine_small(x):
    return {"id": x["id"], "name": x["name"], "picture": media(x["photo"]), "picture_id": media_id(x["photo"]),
            "picture_size": media_size(x["photo"])}


def j_min_machine(x):
    return {"id": x["id"], "body_zones": j_zones(x["body_zone_ids"]), "code": x["code"], "name": x["name"],
            "photo": media(x["photo"]), "clubs_count": str(len(x["club_ids"])), "photo_id": media_id(x["photo"]), "photo_size": media_size(x["photo"])}


def j_machines(x, m=None):
    return {"id": x["id"], "body_zones": j_zones(x["body_zone_ids"]), "code": x["code"], "name": x["name"],
            "photo": media(x["photo"]), "video": media(x["video"]), "sport": j_sport(x["sport_id"]) if x.get("sport_id") else None,
            "goals": j_items("goals", x["goal_ids"]), "coach": j_coach(x.get("coach_id")),
            "level": j_level(S.item("levels", x.get("level_id"))), "clubs": j_clubs(x["club_ids"], m),
            "clubs_count": str(len(x["club_ids"])), "photo_id": media_id(x["photo"]), "photo_size": media_size(x["photo"])}


def j_min_exercise(e, m=None):
    mach = S.item("machines", e.get("machine_id"))
    return {"id": e["id"], "picture": media(e["picture"]), "name": e["name"], "difficulty": e.get("difficulty") or 1,
            "machine": mach["name"] if mach else "", "sport": j_sport(e["sport_id"]), "body_zones": j_zones(e["body_zone_ids"]),
            "is_favorite": bool(m and e["id"] in m["favorite_exercises"]), "picture_id": None, "picture_size": None,
            "video_id": None, "video_size": None}


def j_exercise(e, m=None):
    mach = S.item("machines", e.get("machine_id"))
    return {"id": e["id"], "is_brake": False, "name": e["name"], "sport": j_sport(e["sport_id"]),
            "difficulty": e.get("difficulty"), "picture": media(e["picture"]), "video": media(e.get("video")),
            "uses_machines": mach is not None, "body_zones": j_zones(e["body_zone_ids"]), "goals": j_items("goals", e["goal_ids"]),
            "coach": j_coach(e.get("coach_id")), "machine": j_machine_small(mach) if mach else None,
            "clubs": j_clubs(e.get("club_ids"), m), "club_count": str(len(e.get("club_ids") or [])),
            "picture_id": media_id(e["picture"]), "picture_size": media_size(e["picture"]), "video_id": media_id(e.get("video")),
            "video_size": media_size(e.get("video")), "is_favorite": bool(m and e["id"] in m["favorite_exercises"]), "level": j_level(S.item("levels", e.get("level_id"))),
            "is_public": bool(e.get("is_public", True)), "machines": [j_machines(mach, m)] if mach else []}


def j_suggested_exercise(e, m=None):
    s = S.item("sports", e["sport_id"])
    return {"id": e["id"], "name": e["name"], "sport": {"id": s["id"], "name": s["name"], "category": j_category(s.get("category_id"))},
            "difficulty": e.get("difficulty"), "body_zones": j_zones(e["body_zone_ids"]), "picture": media(e["picture"]),
            "machine": j_min_machine(S.item("machines", e["machine_id"])),
            "is_favorite": bool(m and e["id"] in m["favorite_exercises"]), "picture_id": None, "picture_size": None,
            "video_id": None, "video_size": None}


def j_episode(e, m=None, date=None):
    done = [x for x in (m["done_episodes"] if m else []) if x["episode_id"] == e["id"]]
    is_good = done[-1]["is_good"] if done else None
    return {"id": e["id"], "title": e.get("title"), "subtitle": e.get("subtitle"), "description": e.get("description"),
            "duration": e["duration"], "background_picture": media(e.get("background_picture")),
            "list_picture": media(e.get("list_picture")), "order": e.get("order"), "audio": media(e.get("audio")),
            "audio_link": media(e.get("audio")), "video": media(e.get("video")), "video_link": media(e.get("video")),
            "goals": j_items("goals", e.get("goal_ids")), "master_class": e.get("master_class"),
            "speakers": [dict(s, avatar=media(s.get("avatar"))) for s in e.get("speakers", [])], "program": None,
            "date": date, "is_files_enabled": e.get("is_files_enabled"),
            "is_good": None if is_good is None else int(bool(is_good)), "title_color": e.get("title_color")}


def program_state(p, m):
    cur = m and m.get("current_program") and m["current_program"]["id"] == p["id"]
    if not cur:
        return False, 0, None, None, None
    start = m["current_program"]["start_at"]
    days = max(0, (now() - start) // 86400)
    week = min(p["number_weeks"], days // 7 + 1)
    day = days % 7 + 1
    return True, start, start + p["number_weeks"] * 7 * 86400, week, day


def j_program(p, m=None):
    cur, start, end, week, day = program_state(p, m)
    return {"id": p["id"], "name": p.get("name"), "description": p.get("description"),
            "cover_picture": media(p.get("cover_picture")), "list_picture": media(p.get("list_picture")),
            "current_week": week, "sports": j_items("sports", p.get("sport_ids")), "level": p["level"],
            "number_weeks": p.get("number_weeks"), "start_at": start, "end_at": end,
            "goals": j_items("goals", p.get("goal_ids")), "body_zones": j_items("body_zones", p.get("body_zone_ids")),
            "clubs": j_clubs(p.get("club_ids"), m), "machines": [j_machine_small(x) for x in S.d["machines"] if x["id"] in p.get("machine_ids", [])],
            "club_count": str(len(p.get("club_ids") or [])), "is_current": bool(cur), "current_day": day,
            "program_day_date": {"week": week, "day": day} if cur else None,
            "is_favorite": bool(m and p["id"] in m["favorite_programs"]), "is_customized": bool(p.get("is_customized"))}


def finish_activity(m, kind, ref_id, activity_id):
    """Marks finished the activity sent (a missed one), else the current program's first unfinished
    activity of this training or episode up to the program's current day; none when there is none."""
    cur = m["current_program"] if activity_id is None else None
    if cur:
        p = S.item("programs", cur["id"])
        week, day = program_state(p, m)[3:]
        activity_id = next((a["id"] for w in p["weeks"] for d in w["days"]
                            for a in d["activities"] if (w["order"], d["day"]) <= (week, day) and a["type"] == kind
                            and a["ref_id"] == ref_id and a["id"] not in m["finished_activities"]), None)
    if activity_id is not None:
        m["finished_activities"].append(int(activity_id))


def j_week(p, order, m=None):
    week = next((w for w in p["weeks"] if w["order"] == order), None)
    if week is None:
        not_found("Semaine introuvable")
    out = []
    for d in week["days"]:
        key = "%d:%d:%d" % (p["id"], order, d["day"])
        chosen = (m or {}).get("program_choices", {}).get(key, d["activities"][0]["id"])
        acts = []
        for i, a in enumerate(d["activities"]):
            if a["type"] == "training":
                val = j_min_training(S.item("trainings", a["ref_id"]), m)
            elif a["type"] == "episode":
                val = j_episode(S.item("episodes", a["ref_id"]), m)
            else:
                b = S.books.get(a["ref_id"])
                val = j_book(b, m) if b else None
            acts.append({"id": a["id"], "order": i + 1, "type": a["type"], "is_current": a["id"] == chosen, "value": val,
                         "is_optional": bool(a.get("is_optional")),
                         "is_finished": bool(m and a["id"] in m["finished_activities"])})
        out.append({"day": d["day"], "activities": acts})
    return out


def j_live(lv):
    c = S.item("coaches", lv["coach_id"])
    return {"id": lv["id"], "title": lv["title"], "description": lv["description"], "thumbnail": media(lv["thumbnail"]),
            "facebook_link": lv.get("facebook_link"), "stream_link": media(lv.get("stream_link")), "start": lv["start"],
            "end": lv["end"], "coach": {"id": c["id"], "name": c["name"], "title": c["title"], "picture": media(c["picture"])}}


# ----------------------------------------------------------------------------------------------
# Request plumbing
# ----------------------------------------------------------------------------------------------

class Req:
    def __init__(self, handler, method, path, query, body, raw):
        self.h, self.method, self.path, self.query, self.body, self.raw = handler, method, path, query, body, raw
        self._member = False

    def q(self, name, default=None):
        v = self.query.get(name)
        return v[0] if v else default

    def page(self):
        try:
            return max(1, int(self.q("page", 1)))
        except ValueError:
            return 1

    def token(self):
        auth = self.h.headers.get("Authorization") or ""
        parts = auth.split(None, 1)
        if len(parts) == 2 and parts[0].lower() == "bearer":
            return parts[1].strip()
        return None

    def member(self, required=True):
        """Member of the live bearer token; 401 if required (or if a bad token is presented)."""
        if self._member is False:
            tok = self.token()
            mid = S.tokens.get(tok) if tok else None
            self._member = S.members.get(mid) if mid else None
            if tok and self._member is None:
                fail(401, "Unauthenticated.")
        if self._member is None and required:
            fail(401, "Unauthenticated.")
        return self._member

    def filters(self):
        return self.body if isinstance(self.body, dict) else {}


def ok(data, status=200, meta=None, headers=None):
    body = {"data": data}
    if meta is not None:
        body["meta"] = meta
    return status, body, headers or {}


def no_content():
    return 204, None, {}


def paged(req, items, render, always=True):
    """Paginates `items` 15 per page (`page` starts at 1). Lists the app reads unpaged
    (always=False) are returned whole unless `page` is given."""
    total = len(items)
    per_page = PER_PAGE if always or req.q("page") is not None else max(total, PER_PAGE)
    total_pages = max(1, -(-total // per_page))
    page = req.page()
    chunk = items[(page - 1) * per_page: page * per_page]
    nxt = None
    if page < total_pages:
        q = {k: v[0] for k, v in req.query.items()}
        q["page"] = page + 1
        nxt = "%s%s?%s" % (CTX.base, req.path, urlencode(q))
    meta = {"pagination": {"total": total, "count": len(chunk), "per_page": per_page,
                           "current_page": page, "total_pages": total_pages, "links": {"next": nxt}}}
    return ok([render(x) for x in chunk], meta=meta)


def searched(req, items, key="name"):
    s = (req.q("search") or "").strip().lower()
    return [x for x in items if s in str(x.get(key) or "").lower()] if s else list(items)


# ----------------------------------------------------------------------------------------------
# Filters
# ----------------------------------------------------------------------------------------------

def sport_match(value, sport_id, speciality):
    if not value:
        return True
    for v in value if isinstance(value, list) else [value]:
        if isinstance(v, dict):
            if int(v.get("id", -1)) == sport_id:
                specs = [s for s in (v.get("specialities") or []) if s]
                if not specs or speciality in specs:
                    return True
        else:
            try:
                if int(v) == sport_id:
                    return True
            except (TypeError, ValueError):
                pass
    return False


def any_of(f, key, values):
    ids = as_ids(f.get(key))
    return not ids or bool(ids & set(values))


def time_match(f, ts):
    v = f.get("time_entries")
    if isinstance(v, list):
        v = v[0] if v else None
    try:
        mask = int(v) if v not in (None, "") else 0
    except (TypeError, ValueError):
        mask = 0
    return mask <= 0 or slot_of(ts) in schedule_slots(mask)


def match_training(t, f, m):
    if not any_of(f, "goals", t["goal_ids"]) or not any_of(f, "body_zones", t["body_zone_ids"]):
        return False
    if not any_of(f, "places", t.get("place_ids", [])) or not any_of(f, "levels", [t["level"]]):
        return False
    if not any_of(f, "machines", t["machine_ids"]):
        return False
    if str(f.get("has_equipment", "")).lower() == "false" and t["machine_ids"]:
        return False
    if not sport_match(f.get("sports"), t["sport_id"], t.get("speciality")):
        return False
    durs = as_ids(f.get("durations"))
    if truthy(f.get("is_short_time")):
        durs.add(1)
    if truthy(f.get("is_long_time")):
        durs.add(2)
    if durs and not any(d["min"] <= t["duration"] <= d["max"] for d in S.d["durations"] if d["id"] in durs):
        return False
    return True


def match_exercise(e, f):
    if not any_of(f, "goals", e["goal_ids"]) or not any_of(f, "body_zones", e["body_zone_ids"]):
        return False
    if not any_of(f, "levels", [e.get("level_id")]) or not sport_match(f.get("sports"), e["sport_id"], None):
        return False
    clubs = as_ids(f.get("clubs"))
    if clubs and e.get("club_ids") and not clubs & set(e["club_ids"]):
        return False
    machines = as_ids(f.get("machines")) - {0}
    no_equipment = str(f.get("has_equipment", "")).lower() == "false"
    if machines or no_equipment:
        if not ((e.get("machine_id") in machines) or (no_equipment and not e.get("machine_id"))):
            return False
    return True


def match_machine(x, f):
    return (any_of(f, "clubs", x["club_ids"]) and any_of(f, "body_zones", x["body_zone_ids"]) and any_of(f, "goals", x["goal_ids"])
            and any_of(f, "levels", [x.get("level_id")]) and sport_match(f.get("sports"), x.get("sport_id"), None))


def match_occurrence(b, f):
    g = S.courses[b["group_course_id"]]
    return (any_of(f, "clubs", [b["club_id"]]) and any_of(f, "activities", [g["activity_id"]])
            and any_of(f, "goals", g.get("goal_ids", [])) and any_of(f, "body_zones", g.get("body_zone_ids", []))
            and any_of(f, "levels", [g.get("level_id")]) and time_match(f, b["start_at"]))


def match_program(p, f):
    return (any_of(f, "goals", p.get("goal_ids", [])) and any_of(f, "sports", p.get("sport_ids", []))
            and any_of(f, "body_zones", p.get("body_zone_ids", [])) and any_of(f, "levels", [p["level"]]))


# ----------------------------------------------------------------------------------------------
# Handlers: auth, installations, user
# ----------------------------------------------------------------------------------------------

def h_login(req):
    b = req.filters()
    m = S.member_by_email(b.get("email"))
    if not m or not m.get("password") or m["password"] != b.get("password"):
        fail(401, "Identifiants invalides")
    return ok(S.issue_token(m), headers={"X-Has-Profiling": "1" if m["profiling"]["done"] else "0"})


def h_refresh(req):
    b = req.filters()
    tok = b.get("refresh_token") or b.get("refreshToken")
    entry = S.refresh.pop(tok, None) if tok else None
    if not entry or entry[0] not in S.members:
        fail(401, "Refresh token invalide")
    S.tokens.pop(entry[1], None)
    m = S.members[entry[0]]
    return ok(S.issue_token(m), headers={"X-Has-Profiling": "1" if m["profiling"]["done"] else "0"})


def h_register(req):
    b = req.filters()
    missing = [k for k in ("familyName", "givenName", "birthDate", "email") if not str(b.get(k) or "").strip()]
    if missing:
        fail(422, "Champs obligatoires manquants : " + ", ".join(missing))
    email = str(b["email"]).strip()
    if not re.match(r"^[^@\s]+@[^@\s]+\.[^@\s]+$", email):
        fail(422, "Adresse e-mail invalide")
    if not parse_dt(b["birthDate"]):
        fail(422, "Date de naissance invalide")
    if S.member_by_email(email):
        fail(422, "Un compte existe déjà avec cette adresse e-mail")
    if b.get("gender") not in (None, "male", "female"):
        fail(422, "Genre invalide")
    mid = S.new_id()
    opt = b.get("opt-ins") if isinstance(b.get("opt-ins"), dict) else {}
    S.members[mid] = S._init_member({
        "id": mid, "email": email, "password": None, "neoness_contact_id": mid, "neoness_contact_user_id": mid,
        "customer_number": 0, "first_name": b["givenName"], "last_name": b["familyName"], "birth_date": b["birthDate"],
        "mobile": b.get("mobile") or None, "gender": b.get("gender"), "hash_id": uuid.uuid4().hex, "club_ids": [],
        "main_club_id": None, "subscription": None, "has_notification_enabled": 1 if opt.get("news") else 0,
        "opt_ins": opt, "can_book_group_courses": False, "is_customer": False, "status": "prospect",
        "training_settings": {"has_autoplay_enabled": True, "has_sound_enabled": True}})
    return 201, None, {}


def h_password_request(req):
    if not S.member_by_email(req.filters().get("email")):
        fail(422, "Aucun compte ne correspond à cette adresse e-mail")
    return no_content()


def h_installation_new(req):
    b = req.filters()
    if not b.get("app_id"):
        fail(422, "app_id manquant")
    iid = uuid.uuid4().hex
    S.installations[iid] = dict(b)
    return ok({"id": iid})


def h_installation_update(req, iid):
    if iid not in S.installations:
        not_found("Installation introuvable")
    S.installations[iid].update(req.filters())
    return ok({"id": iid})


def h_store_update(req):
    return ok(dict(S.d["store_update"]))


def h_me(req):
    return ok(j_user(req.member()))


def h_me_delete(req):
    m = req.member()
    S.revoke_member(m["id"])
    del S.members[m["id"]]
    return no_content()


def h_ping(req):
    req.member()
    return no_content()


def h_push(req):
    m = req.member()
    b = req.filters()
    if "activate" not in b:
        fail(422, "activate manquant")
    m["has_notification_enabled"] = 1 if truthy(b["activate"]) else 0
    return no_content()


def h_enable_sync(req):
    m = req.member()
    m["is_sync_enabled"] = not m.get("is_sync_enabled")
    return ok({"is_sync_enabled": m["is_sync_enabled"]})


def parse_multipart(req):
    ctype = req.h.headers.get("Content-Type") or ""
    mb = re.search(r'boundary="?([^";]+)"?', ctype)
    if not mb:
        return {}
    parts = {}
    for chunk in req.raw.split(b"--" + mb.group(1).encode()):
        if b"\r\n\r\n" not in chunk:
            continue
        head, data = chunk.split(b"\r\n\r\n", 1)
        if data.endswith(b"\r\n"):
            data = data[:-2]
        head = head.decode("utf-8", "replace")
        name = re.search(r'name="([^"]*)"', head)
        ct = re.search(r"Content-Type:\s*([^\r\n]+)", head, re.I)
        if name:
            parts[name.group(1)] = (ct.group(1).strip() if ct else "application/octet-stream", data)
    return parts


def h_picture(req):
    m = req.member()
    part = parse_multipart(req).get("avatar")
    if not part or not part[1]:
        fail(422, "Le fichier avatar est obligatoire")
    ctype, data = part
    if not ctype.startswith("image/"):
        ctype = "image/png" if data.startswith(b"\x89PNG") else "image/jpeg" if data.startswith(b"\xff\xd8") else ctype
    name = "avatars/%d.png" % m["id"]
    UPLOADS[name] = (ctype, data)
    m["avatar"] = name
    return ok({"avatar": media(name)})


def h_training_settings(req):
    m = req.member()
    b = req.filters()
    ts = dict(m.get("training_settings") or {"has_autoplay_enabled": True, "has_sound_enabled": True})
    for k in ("has_autoplay_enabled", "has_sound_enabled"):
        if k in b:
            ts[k] = truthy(b[k])
    m["training_settings"] = ts
    return no_content()


def past_books(m):
    t = now()
    ids = list(m["past_books"]) + [i for i in m["booked_books"] if S.books[i]["end_at"] < t and i not in m["past_books"]]
    return [S.books[i] for i in ids if i in S.books]


def past_slots(m):
    t = now()
    ids = list(m["past_slots"]) + [i for i in m["booked_slots"] if S.slots[i]["end_at"] < t and i not in m["past_slots"]]
    return [S.slots[i] for i in ids if i in S.slots]


def h_badges(req):
    m = req.member()
    counts = {"entries": len(m["entries"]), "trainings": len(m["done_trainings"]), "books": len(past_books(m))}
    out = []
    for b in S.d["badges"]:
        c = counts.get(b.get("metric"), 0)
        reached = [lv for lv in b["levels"] if c >= lv["limit"]]
        nxt = next((lv for lv in b["levels"] if c < lv["limit"]), None)
        out.append({"id": b["id"], "name": b["name"], "count": c,
                    "progress_string": "%d/%d" % (c, nxt["limit"]) if nxt else "%d" % c,
                    "current_level_id": reached[-1]["id"] if reached else None,
                    "levels": [dict(lv, icon=media(lv.get("icon"))) for lv in b["levels"]]})
    return ok(out)


def h_future(req, kind):
    m = req.member()
    t = now()
    ids, src = (m["booked_books"], S.books) if kind == "book" else (m["booked_slots"], S.slots)
    items = sorted((src[i] for i in ids if i in src and src[i]["end_at"] >= t), key=lambda b: b["start_at"])
    return ok([j_book(b, m) for b in items])


def h_events(req):
    m = req.member()
    ev = [("slots", b["start_at"], b) for b in past_slots(m)] + [("books", b["start_at"], b) for b in past_books(m)]
    ev += [("trainings", x["date"], x) for x in m["done_trainings"]]
    ev += [("episodes", x["date"], x) for x in m["done_episodes"]]
    ev += [("entries", x["date"], x) for x in m["entries"]]
    ev.sort(key=lambda e: -e[1])
    status, body, headers = paged(req, ev, lambda e: e)
    out = {"slots": [], "books": [], "trainings": [], "episodes": [], "entries": []}
    for kind, ts, x in body["data"]:
        if kind in ("slots", "books"):
            out[kind].append(j_book(x, m))
        elif kind == "trainings":
            t = S.item("trainings", x["training_id"])
            if t:
                out[kind].append(j_min_training(t, m, feedback={
                    "id": x["id"], "date": fmt_dt(x["date"]), "is_good_training": bool(x["is_good_training"]),
                    "comment": x.get("comment") or "", "duration": x.get("duration")}))
        elif kind == "episodes":
            e = S.item("episodes", x["episode_id"])
            if e:
                out[kind].append(j_episode(e, m, date=fmt_dt(x["date"])))
        else:
            c = S.item("clubs", x["club_id"])
            out[kind].append({"id": x["id"], "date": fmt_dt(x["date"]), "club": j_club(c, m) if c else None})
    body["data"] = out
    return status, body, headers


def h_stats(req):
    m = req.member()
    entries = m["entries"]
    visits = {}
    for e in entries:
        visits[e["club_id"]] = visits.get(e["club_id"], 0) + 1
    top = max(visits, key=lambda k: visits[k]) if visits else None
    last = max((e["date"] for e in entries), default=None)
    return ok({"nb_entries": len(entries), "nb_training_done": len(m["done_trainings"]),
               "nb_day_since_lst_entry": (now() - last) // 86400 if last else None, "nb_club_visited": len(visits),
               "most_visited_club": j_pclub(S.item("clubs", top)) if top else None, "nb_group_courses": len(past_books(m))})


def suggested_trainings(m):
    p = m["profiling"] if m else {}
    sports, places = set(p.get("sports") or []), set(p.get("exercice_places") or [])
    score = lambda t: (t["sport_id"] in sports) * 2 + bool(places & set(t.get("place_ids", [])))
    ranked = sorted(S.d["trainings"], key=lambda t: (-score(t), t["id"]))
    return ranked[:6]


def h_suggested(req):
    m = req.member()
    return ok([j_min_training(t, m) for t in suggested_trainings(m)])


def h_rating(req, gid):
    m = req.member()
    b = req.filters()
    errors = {}
    rating = b.get("rating")
    if rating is None or str(rating).strip() == "":
        errors["rating"] = ["La note est obligatoire."]
    else:
        try:
            if not 1 <= int(rating) <= 5:
                errors["rating"] = ["La note doit être comprise entre 1 et 5."]
        except (TypeError, ValueError):
            errors["rating"] = ["La note doit être un entier."]
    book_id = b.get("book_id")
    booking = None
    try:
        booking = next((x for x in past_books(m) if x["id"] == int(book_id)), None)
    except (TypeError, ValueError):
        pass
    if book_id is None:
        errors["book_id"] = ["Le cours est obligatoire."]
    elif booking is None or str(booking["group_course_id"]) != str(gid):
        errors["book_id"] = ["Ce cours ne fait pas partie de vos cours passés."]
    if errors:
        raise ApiError(422, {"message": "Les données fournies sont invalides.", "errors": errors})
    m["ratings"][booking["id"]] = {"id": S.new_id(), "mark": int(rating), "comment": str(b.get("comment") or "")}
    return no_content()


def h_skip_profiling(req):
    req.member()["profiling"]["done"] = True
    return no_content()


def h_views(req):
    m = req.member()
    b = req.filters()
    if b.get("id") is None or not b.get("type"):
        fail(422, "id et type sont obligatoires")
    m["views"].append({"id": b["id"], "type": b["type"], "at": now()})
    return no_content()


def h_views_list(req):
    # not an app endpoint: lets the tests read the views the app reported
    return ok(req.member()["views"])


def h_main_club(req):
    m = req.member()
    c = S.item("clubs", m.get("main_club_id"))
    if not c:
        not_found("Aucun club principal")
    return ok(j_pclub(c))


def h_friends(req):
    return ok([dict(f) for f in req.member().get("friends", [])])


def h_duopass_list(req):
    m = req.member()
    friends = {f["id"]: f for f in m.get("friends", [])}
    items = sorted(m["duopass"], key=lambda s: s["date"], reverse=True)
    render = lambda s: {"id": s["id"], "first_name": friends.get(s["friend_id"], {}).get("first_name"),
                        "last_name": friends.get(s["friend_id"], {}).get("last_name"), "date": s["date"]}
    return paged(req, items, render)


def h_duopass_create(req):
    m = req.member()
    b = req.filters()
    if not m.get("has_duopass"):
        fail(422, "Votre abonnement n'inclut pas le Duo pass")
    friend = next((f for f in m.get("friends", []) if str(f["id"]) == str(b.get("friend_id"))), None)
    if not friend:
        fail(422, "Ami inconnu")
    d = parse_dt(b.get("date")) if b.get("date") else None
    if not d:
        fail(422, "Date invalide (yyyy-MM-dd)")
    if d.date() < dt.date.today():
        fail(422, "La date ne peut pas être dans le passé")
    day = d.strftime("%Y-%m-%d")
    if any(s["date"] == day and s["friend_id"] == friend["id"] for s in m["duopass"]):
        fail(422, "Une séance existe déjà à cette date avec cet ami")
    m["duopass"].append({"id": S.new_id(), "friend_id": friend["id"], "date": day})
    return 201, None, {}


def h_duopass_delete(req, sid):
    m = req.member()
    s = next((x for x in m["duopass"] if str(x["id"]) == sid), None)
    if not s:
        not_found("Séance introuvable")
    m["duopass"].remove(s)
    return no_content()


def h_profiling_save(req):
    m = req.member()
    b = req.body
    if not isinstance(b, dict):
        fail(422, "Corps JSON attendu")
    p = m["profiling"]

    def ids(*keys):
        for k in keys:
            if k in b and b[k] is not None:
                return sorted(as_ids(b[k]))
        return None
    for target, keys, src in (("profiling_goals", ("goals", "profiling_goals"), "profiling_goals"),
                              ("motivations", ("motivations",), "motivations"),
                              ("exercice_places", ("training_places", "exercice_places"), "training_places"),
                              ("sports", ("sports",), "sports")):
        v = ids(*keys)
        if v is not None:
            known = {x["id"] for x in S.d[src]}
            p[target] = [i for i in v if i in known]
    freq = b.get("frequency", b.get("number_trainings_week"))
    if freq is not None:
        try:
            p["number_trainings_week"] = int(freq)
        except (TypeError, ValueError):
            fail(422, "Fréquence invalide")
    lvl = b.get("level_id", b.get("level"))
    if isinstance(lvl, dict):
        lvl = lvl.get("id")
    if lvl is not None:
        try:
            lvl = int(lvl)
        except (TypeError, ValueError):
            fail(422, "Niveau invalide")
        found = S.item("levels", lvl) or next((x for x in S.d["levels"] if x["level"] == lvl), None)
        p["level_id"] = found["id"] if found else None
    if isinstance(b.get("scheduler"), list):
        days = {d["day"]: dict(day=d["day"]) for d in [{"day": i} for i in range(1, 8)]}
        for d in b["scheduler"]:
            if isinstance(d, dict) and str(d.get("day", "")).isdigit() and 1 <= int(d["day"]) <= 7:
                days[int(d["day"])] = dict(d, day=int(d["day"]))
        p["schedule"] = schedule_serialize(list(days.values()))
    elif b.get("schedule") is not None:
        try:
            p["schedule"] = int(b["schedule"][0] if isinstance(b["schedule"], list) else b["schedule"])
        except (TypeError, ValueError):
            fail(422, "Planning invalide")
    clubs = ids("clubs")
    if clubs:
        clubs = [c for c in clubs if S.item("clubs", c)]
        main = m.get("main_club_id")
        m["club_ids"] = ([main] if main else []) + [c for c in clubs if c != main]
        if not main and clubs:
            m["main_club_id"] = clubs[0]
    p["done"] = True
    return ok({"message": "Profil enregistré"})


# ----------------------------------------------------------------------------------------------
# Handlers: catalogue lists
# ----------------------------------------------------------------------------------------------

def h_profiling_goals(req):
    return paged(req, searched(req, S.d["profiling_goals"]), j_item, always=False)


def h_goals(req):
    return paged(req, searched(req, S.d["goals"]), j_item)


def h_motivations(req):
    return paged(req, searched(req, S.d["motivations"]), j_item, always=False)


def h_sports(req):
    items = S.d["sports"]
    if truthy(req.q("is_profiling", "0")):
        items = [s for s in items if s.get("is_profiling")]
    return paged(req, searched(req, items), lambda s: j_item(s, True), always=not truthy(req.q("is_profiling", "0")))


def h_places(req):
    items = [p for p in S.d["training_places"] if truthy(req.q("show_hidden", "0")) or not p.get("is_hidden")]
    return paged(req, searched(req, items), j_item, always=not truthy(req.q("show_hidden", "0")))


def h_levels(req):
    return paged(req, searched(req, S.d["levels"]), j_level, always=False)


def h_body_zones(req):
    return paged(req, searched(req, S.d["body_zones"]), j_item)


def h_clubs(req):
    m = req.member(required=False)
    return paged(req, searched(req, S.d["clubs"]), lambda c: j_club(c, m))


def h_activities(req):
    return paged(req, searched(req, S.d["activities"]), j_item, always=False)


def h_filter_sports(req):
    return paged(req, searched(req, S.d["sports"]),
                 lambda s: j_item(s, True, category=j_category(s.get("category_id"))), always=False)


# group courses / slots

def visible_occurrences(src):
    t = now()
    return sorted((b for b in src.values() if b["end_at"] >= t), key=lambda b: b["start_at"])


def h_books(req):
    m = req.member(required=False)
    items = [b for b in visible_occurrences(S.books) if match_occurrence(b, req.filters())]
    return paged(req, items, lambda b: j_book(b, m))


def h_books_home(req):
    m = req.member(required=False)
    items = visible_occurrences(S.books)
    if m:
        mine = [b for b in items if b["id"] in m["booked_books"]]
        if mine:
            return ok(j_book(mine[0], m))
        if m.get("club_ids"):
            items = [b for b in items if b["club_id"] in m["club_ids"]] or items
    if not items:
        return ok(None)
    return ok(j_book(items[0], m))


def h_occurrence(req, oid, kind):
    m = req.member(required=False)
    b = S.occurrence(oid, kind)
    if not b:
        not_found("Cours introuvable" if kind == "book" else "Créneau introuvable")
    return ok(j_book(b, m))


def h_linked_books(req, oid):
    m = req.member(required=False)
    b = S.occurrence(oid, "book") or not_found("Cours introuvable")
    items = [x for x in visible_occurrences(S.books) if x["group_course_id"] == b["group_course_id"] and x["id"] != b["id"]]
    return ok([j_book(x, m) for x in items[:10]])


def h_similar_books(req, oid):
    m = req.member(required=False)
    b = S.occurrence(oid, "book") or not_found("Cours introuvable")
    g = S.courses[b["group_course_id"]]
    items = [x for x in visible_occurrences(S.books) if x["group_course_id"] != g["id"]
             and set(S.courses[x["group_course_id"]].get("goal_ids", [])) & set(g.get("goal_ids", []))]
    return ok([j_book(x, m) for x in items[:10]])


def book_common(req, oid, kind):
    m = req.member()
    b = S.occurrence(oid, kind)
    if not b:
        not_found("Cours introuvable" if kind == "book" else "Créneau introuvable")
    return m, b


def h_book(req, oid):
    m, b = book_common(req, oid, "book")
    if not m.get("can_book_group_courses"):
        fail_data("Votre abonnement ne permet pas de réserver des cours collectifs")
    if b["start_at"] <= now():
        fail_data("Ce cours a déjà commencé")
    if b["id"] in m["booked_books"]:
        fail_data("Vous êtes déjà inscrit à ce cours")
    if b["total_booking"] >= b["capacity"]:
        fail_data("Ce cours est complet")
    m["booked_books"].add(b["id"])
    b["total_booking"] += 1
    return no_content()


def h_cancel_book(req, oid):
    m, b = book_common(req, oid, "book")
    if b["id"] not in m["booked_books"]:
        fail_data("Vous n'êtes pas inscrit à ce cours")
    if b["start_at"] <= now():
        fail_data("Ce cours a déjà commencé")
    m["booked_books"].discard(b["id"])
    b["total_booking"] = max(0, b["total_booking"] - 1)
    return no_content()


def h_slots(req):
    m = req.member(required=False)
    items = [s for s in visible_occurrences(S.slots) if match_occurrence(s, req.filters())]
    return paged(req, items, lambda s: j_book(s, m))


def h_slot_book(req, oid):
    m, s = book_common(req, oid, "slot")
    if not m.get("has_free_training"):
        fail_data("Votre abonnement n'inclut pas l'entraînement libre")
    if s["start_at"] <= now():
        fail_data("Ce créneau a déjà commencé")
    if s["id"] in m["booked_slots"]:
        fail_data("Vous avez déjà réservé ce créneau")
    if s["total_booking"] >= s["capacity"]:
        fail_data("Ce créneau est complet")
    m["booked_slots"].add(s["id"])
    s["total_booking"] += 1
    return ok(j_book(s, m))


def h_slot_cancel(req, oid):
    m, s = book_common(req, oid, "slot")
    if s["id"] not in m["booked_slots"]:
        fail_data("Vous n'avez pas réservé ce créneau")
    if s["start_at"] <= now():
        fail_data("Ce créneau a déjà commencé")
    m["booked_slots"].discard(s["id"])
    s["total_booking"] = max(0, s["total_booking"] - 1)
    return no_content()


# trainings

def h_trainings_home(req):
    m = req.member(required=False)
    sugg = suggested_trainings(m)
    popular = {"goals": [j_item(g) for g in S.d["goals"]],
               "sports": [j_item(s, True) for s in S.d["sports"]],
               "body_zones": [j_item(z) for z in S.d["body_zones"]],
               "duration": [j_item(d) for d in S.d["durations"]],
               "place": [j_item(p) for p in S.d["training_places"] if not p.get("is_hidden")]}
    return ok({"suggestions": [j_min_training(t, m) for t in sugg], "popular_trainings": popular})


def h_training(req, tid):
    m = req.member(required=False)
    t = S.item("trainings", tid) or not_found("Entraînement introuvable")
    return ok(j_training(t, m))


def public_or_locked(req, m, items):
    # non-customers: items with "is_public": false come only as the locked list ("is_locked": true)
    if (m and m.get("is_customer")) or truthy(req.q("is_favorite", "0")):
        return items
    locked = truthy(req.filters().get("is_locked"))
    return [x for x in items if x.get("is_public", True) != locked]


def fav_filter(req, m, key):
    if truthy(req.q("is_favorite", "0")):
        if not m:
            fail(401, "Unauthenticated.")
        return lambda x: x["id"] in m[key]
    return lambda x: True


def h_trainings_filter(req):
    m = req.member(required=False)
    fav = fav_filter(req, m, "favorite_trainings")
    items = [t for t in searched(req, S.d["trainings"]) if fav(t) and match_training(t, req.filters(), m)]
    items = public_or_locked(req, m, items)
    return paged(req, items, lambda t: j_min_training(t, m))


def toggle(req, key, store_key, ident):
    m = req.member()
    x = S.item(key, ident) or not_found()
    favs = m[store_key]
    if x["id"] in favs:
        favs.discard(x["id"])
    else:
        favs.add(x["id"])
    return ok({"is_favorite": x["id"] in favs})


def h_training_feedback(req, tid):
    m = req.member()
    t = S.item("trainings", tid) or not_found("Entraînement introuvable")
    b = req.filters()
    if "is_good_training" not in b:
        fail(422, "is_good_training est obligatoire")
    try:
        duration = int(b["duration"]) if b.get("duration") is not None else None
    except (TypeError, ValueError):
        fail(422, "Durée invalide")
    entry = {"id": S.new_id(), "training_id": t["id"], "date": now(), "is_good_training": truthy(b["is_good_training"]),
             "comment": b.get("comment") or "", "duration": duration, "activity_id": b.get("activity_id")}
    m["done_trainings"].append(entry)
    finish_activity(m, "training", t["id"], b.get("activity_id"))
    return ok({"id": entry["id"], "date": fmt_dt(entry["date"]), "is_good_training": entry["is_good_training"],
               "comment": entry["comment"], "duration": duration})


# exercises / machines

def h_exercises(req):
    m = req.member(required=False)
    fav = fav_filter(req, m, "favorite_exercises")
    items = [e for e in searched(req, S.d["exercises"]) if fav(e) and match_exercise(e, req.filters())]
    items = public_or_locked(req, m, items)
    return paged(req, items, lambda e: j_min_exercise(e, m))


def h_exercise(req, eid):
    m = req.member(required=False)
    e = S.item("exercises", eid) or not_found("Exercice introuvable")
    return ok(j_exercise(e, m))


def h_exercise_trainings(req, eid):
    m = req.member(required=False)
    e = S.item("exercises", eid) or not_found("Exercice introuvable")
    items = [t for t in S.d["trainings"] if any(x["exercise_id"] == e["id"] for st in t["steps"] for x in st["exercises"])]
    return ok([j_min_training(t, m) for t in items])


def h_machines(req):
    items = [x for x in searched(req, S.d["machines"]) if match_machine(x, req.filters())]
    return paged(req, items, j_min_machine)


def h_machine(req, mid):
    m = req.member(required=False)
    x = S.item("machines", mid) or not_found("Machine introuvable")
    return ok(j_machines(x, m))


def h_machine_code(req, code):
    m = req.member(required=False)
    x = next((x for x in S.d["machines"] if x["code"].lower() == code.lower()), None) or not_found("Machine introuvable")
    return ok(j_machines(x, m))


def h_machine_exercises(req, mid):
    m = req.member(required=False)
    x = S.item("machines", mid) or not_found("Machine introuvable")
    return ok([j_suggested_exercise(e, m) for e in S.d["exercises"] if e.get("machine_id") == x["id"]])


def h_machine_trainings(req, mid):
    m = req.member(required=False)
    x = S.item("machines", mid) or not_found("Machine introuvable")
    ex_ids = {e["id"] for e in S.d["exercises"] if e.get("machine_id") == x["id"]}
    items = [t for t in S.d["trainings"] if x["id"] in t["machine_ids"]
             or any(e["exercise_id"] in ex_ids for st in t["steps"] for e in st["exercises"])]
    return ok([j_min_training(t, m) for t in items])


# programs

def h_programs(req):
    m = req.member(required=False)
    fav = fav_filter(req, m, "favorite_programs")
    items = [p for p in searched(req, S.d["programs"]) if fav(p) and match_program(p, req.filters())]
    if req.q("is_customized") is not None:
        items = [p for p in items if bool(p.get("is_customized")) == truthy(req.q("is_customized"))]
    items = public_or_locked(req, m, items)
    return paged(req, items, lambda p: j_program(p, m))


def h_program(req, pid):
    m = req.member(required=False)
    return ok(j_program(S.item("programs", pid) or not_found("Programme introuvable"), m))


def h_program_week(req, pid):
    m = req.member(required=False)
    p = S.item("programs", pid) or not_found("Programme introuvable")
    try:
        order = int(req.q("order", 1))
    except ValueError:
        fail(422, "order invalide")
    return ok(j_week(p, order, m))


def h_program_start(req, pid):
    m = req.member()
    p = S.item("programs", pid) or not_found("Programme introuvable")
    if p.get("is_customized") and not m.get("has_customized_programs_access"):
        fail(422, "Programme personnalisé non inclus dans votre abonnement")
    m["current_program"] = {"id": p["id"], "start_at": now()}
    m["program_choices"] = {k: v for k, v in m["program_choices"].items() if not k.startswith("%d:" % p["id"])}
    return ok(j_program(p, m))


def h_program_stop(req, pid):
    m = req.member()
    p = S.item("programs", pid) or not_found("Programme introuvable")
    if not (m.get("current_program") and m["current_program"]["id"] == p["id"]):
        fail(422, "Ce programme n'est pas suivi")
    m["current_program"] = None
    return ok(j_program(p, m))


def h_current_program(req):
    m = req.member()
    cur = m.get("current_program")
    p = S.item("programs", cur["id"]) if cur else None
    return ok(j_program(p, m) if p else None)


def h_program_change(req, pid):
    m = req.member()
    p = S.item("programs", pid) or not_found("Programme introuvable")
    b = req.filters()
    try:
        old, new = int(b.get("old_program_day_id")), int(b.get("new_program_day_id"))
    except (TypeError, ValueError):
        fail(422, "old_program_day_id et new_program_day_id sont obligatoires")
    for w in p["weeks"]:
        for d in w["days"]:
            ids = [a["id"] for a in d["activities"]]
            if old in ids:
                if new not in ids:
                    fail(422, "Les deux activités doivent appartenir au même jour")
                m["program_choices"]["%d:%d:%d" % (p["id"], w["order"], d["day"])] = new
                return ok(j_week(p, w["order"], m))
    fail(422, "Activité introuvable dans ce programme")


# episodes, lives, news, tutorial

def h_episode(req, eid):
    m = req.member(required=False)
    return ok(j_episode(S.item("episodes", eid) or not_found("Épisode introuvable"), m))


def h_episode_similar(req, eid):
    m = req.member(required=False)
    e = S.item("episodes", eid) or not_found("Épisode introuvable")
    mc = (e.get("master_class") or {}).get("id")
    items = sorted((x for x in S.d["episodes"] if x["id"] != e["id"]),
                   key=lambda x: ((x.get("master_class") or {}).get("id") != mc, x["id"]))
    return paged(req, items, lambda x: j_episode(x, m))


def h_episode_finish(req, eid):
    m = req.member()
    e = S.item("episodes", eid) or not_found("Épisode introuvable")
    b = req.filters()
    if "is_good" not in b:
        fail(422, "is_good est obligatoire")
    m["done_episodes"].append({"episode_id": e["id"], "date": now(), "is_good": truthy(b["is_good"]),
                               "activity_id": b.get("activity_id")})
    finish_activity(m, "episode", e["id"], b.get("activity_id"))
    return no_content()


def h_lives(req):
    t = now()
    cur = next((lv for lv in S.d["lives"] if lv["start"] <= t < lv["end"]), None)
    up = sorted((lv for lv in S.d["lives"] if lv["start"] > t), key=lambda lv: lv["start"])
    return ok({"current_live": j_live(cur) if cur else None, "upcoming_lives": [j_live(lv) for lv in up]})


def h_news(req):
    t = now()
    return ok([{"id": n["id"], "title": n["title"], "description": n["description"], "link": n.get("link"),
                "deeplink": n.get("deeplink"), "picture": media(n["picture"]), "start_date": fmt_d(t + n["start_days"] * 86400),
                "end_date": fmt_d(t + n["end_days"] * 86400)} for n in S.d["news"]])


def h_tutorial(req):
    m = req.member(required=False)
    cust = bool(m and m.get("is_customer"))
    v = next((x for x in S.d["tutorial_videos"] if x["is_for_customer"] == cust), S.d["tutorial_videos"][0])
    return ok({"id": v["id"], "title": v["title"], "url": media(v.get("url")), "is_for_customer": v["is_for_customer"]})


# offline sync

SYNC_MODELS = {
    "body_areas": ("body_zones", lambda x, m: j_zone(x)),
    "clubs": ("clubs", lambda x, m: j_club(x, m)),
    "durations": ("durations", lambda x, m: j_duration(x)),
    "exercises": ("exercises", lambda x, m: j_exercise(x, m)),
    "goals": ("goals", lambda x, m: j_item(x)),
    "levels": ("levels", lambda x, m: j_level(x)),
    "machines": ("machines", lambda x, m: j_machines(x, m)),
    "sports": ("sports", lambda x, m: j_sport(x)),
    "trainings": ("trainings", lambda x, m: j_training(x, m)),
    "training_places": ("training_places", lambda x, m: j_item(x)),
}


# Without a "sync_date" in the data, the catalogue counts as changed when the stand-in started.
STARTED = dt.datetime.now().replace(microsecond=0)


def sync_needed(req):
    last = parse_dt(req.q("LastSyncAt")) if req.q("LastSyncAt") else None
    return last is None or last < (parse_dt(S.d["sync_date"]) if S.d.get("sync_date") else STARTED)


def h_sync_status(req):
    m = req.member(required=False)
    need = sync_needed(req)
    models = []
    for name, (key, render) in SYNC_MODELS.items():
        items = S.d[key]
        size = len(json.dumps([render(x, m) for x in items]).encode()) if need else 0
        models.append({"name": name, "count": len(items) if need else 0, "need_update": need, "size": size})
    return ok({"date": fmt_dt(now()), "models": models})


def h_sync_model(req, model):
    if model not in SYNC_MODELS:
        not_found("Modèle inconnu")
    m = req.member(required=False)
    key, render = SYNC_MODELS[model]
    items = S.d[key] if sync_needed(req) else []
    return paged(req, items, lambda x: render(x, m))


def h_sync_goal_sport(req):
    return ok([dict(x) for x in S.d["profiling_goal_sports"]])


def sync_items(body):
    if isinstance(body, list):
        return body
    if isinstance(body, dict):
        for v in body.values():
            if isinstance(v, list):
                return v
    return []


def app_id(x):
    for k in ("app_id", "room_id", "roomId", "id"):
        if x.get(k) is not None:
            return x[k]
    return None


def h_sync_favorites(req):
    m = req.member()
    synced = []
    for x in sync_items(req.body):
        if not isinstance(x, dict):
            continue
        item_id = x.get("item_id", x.get("itemId", x.get("id")))
        kind = str(x.get("type", "")).lower()
        store = {"1": "favorite_exercises", "exercise": "favorite_exercises", "2": "favorite_trainings",
                 "training": "favorite_trainings", "3": "favorite_programs", "program": "favorite_programs"}.get(kind)
        try:
            item_id = int(item_id)
        except (TypeError, ValueError):
            continue
        if store:
            fav = truthy(x.get("is_favorite", x.get("isFavorite", True)))
            (m[store].add if fav else m[store].discard)(item_id)
            synced.append(app_id(x))
    return ok({"synced_app_id": synced})


def h_sync_trainings(req):
    m = req.member()
    synced = []
    for x in sync_items(req.body):
        if not isinstance(x, dict):
            continue
        tid = x.get("training_id", x.get("trainingId", x.get("id")))
        t = S.item("trainings", tid)
        if not t:
            continue
        d = parse_dt(x.get("date")) if x.get("date") else None
        good = x.get("is_good_training", x.get("goodTraining", x.get("good_training", True)))
        m["done_trainings"].append({"id": S.new_id(), "training_id": t["id"], "date": int(d.timestamp()) if d else now(),
                                    "is_good_training": truthy(good), "comment": x.get("comment") or "",
                                    "duration": x.get("duration"), "activity_id": x.get("activity_id")})
        synced.append(app_id(x))
    return ok({"synced_app_id": synced})


# ----------------------------------------------------------------------------------------------
# Routes
# ----------------------------------------------------------------------------------------------

N = r"(\d+)"
ROUTES = [
    ("POST", r"v1/auth/login", h_login),
    ("POST", r"v1/auth/refresh-token", h_refresh),
    ("POST", r"v1/auth/non-consumers/register", h_register),
    ("POST", r"v1/users/password_requests", h_password_request),
    ("POST", r"v1/installations", h_installation_new),
    ("PUT", r"v1/installations/([^/]+)", h_installation_update),
    ("GET", r"v1/store_update/latest", h_store_update),
    ("GET", r"v1/users/me", h_me),
    ("DELETE", r"v1/users/me", h_me_delete),
    ("POST", r"v1/users/me/ping", h_ping),
    ("POST", r"v1/users/me/push", h_push),
    ("POST", r"v1/users/me/enable_sync", h_enable_sync),
    ("POST", r"v1/users/me/picture", h_picture),
    ("POST", r"v1/users/me/training_settings", h_training_settings),
    ("GET", r"v1/users/me/badges", h_badges),
    ("GET", r"v1/users/me/books/future", lambda r: h_future(r, "book")),
    ("GET", r"v1/users/me/slots/future", lambda r: h_future(r, "slot")),
    ("GET", r"v1/users/me/events", h_events),
    ("GET", r"v1/users/me/stats", h_stats),
    ("GET", r"v1/users/me/training", h_suggested),
    ("POST", r"v1/users/me/training/sync", h_sync_trainings),
    ("POST", r"v1/users/me/training/" + N, h_training_feedback),
    ("POST", r"v1/users/me/group_courses/" + N, h_rating),
    ("POST", r"v1/users/me/profiling/skip", h_skip_profiling),
    ("PUT", r"v1/users/me/profiling", h_profiling_save),
    ("POST", r"v1/users/me/views", h_views),
    ("GET", r"v1/users/me/views", h_views_list),
    ("GET", r"v1/users/me/main_club", h_main_club),
    ("GET", r"v1/users/me/friends", h_friends),
    ("GET", r"v1/users/me/duopass", h_duopass_list),
    ("GET", r"v1/users/me/programs", h_current_program),
    ("POST", r"v1/users/me/programs/" + N + r"/program_days/change", h_program_change),
    ("POST", r"v1/users/me/favorites/sync", h_sync_favorites),
    ("GET", r"v1/tutorial_videos", h_tutorial),
    ("GET", r"v1/profiling_goals", h_profiling_goals),
    ("GET", r"v1/goals", h_goals),
    ("GET", r"v1/motivations", h_motivations),
    ("GET", r"v1/sports", h_sports),
    ("GET", r"v1/training_places", h_places),
    ("GET", r"v1/levels", h_levels),
    ("GET", r"v1/body_zones", h_body_zones),
    ("GET", r"v1/clubs", h_clubs),
    ("GET", r"v1/group_courses/activities", h_activities),
    ("GET", r"v1/books", h_books),
    ("PUT", r"v1/books/filters", h_books),
    ("GET", r"v1/books/home", h_books_home),
    ("GET", r"v1/books/" + N, lambda r, i: h_occurrence(r, i, "book")),
    ("GET", r"v1/books/" + N + "/linked_books", h_linked_books),
    ("GET", r"v1/books/" + N + "/similar_books", h_similar_books),
    ("POST", r"v1/books/" + N + "/booking", h_book),
    ("DELETE", r"v1/books/" + N + "/cancel_booking", h_cancel_book),
    ("PUT", r"v1/slots", h_slots),
    ("GET", r"v1/slots/" + N, lambda r, i: h_occurrence(r, i, "slot")),
    ("POST", r"v1/slots/" + N + "/book", h_slot_book),
    ("DELETE", r"v1/slots/" + N + "/book", h_slot_cancel),
    ("GET", r"v1/trainings", h_trainings_home),
    ("GET", r"v1/trainings/sports", h_filter_sports),
    ("PUT", r"v1/trainings/filters", h_trainings_filter),
    ("GET", r"v1/trainings/" + N, h_training),
    ("POST", r"v1/trainings/" + N + "/favorite/toggle", lambda r, i: toggle(r, "trainings", "favorite_trainings", i)),
    ("GET", r"v1/exercises", h_exercises),
    ("PUT", r"v1/exercises/filters", h_exercises),
    ("GET", r"v1/exercises/" + N, h_exercise),
    ("GET", r"v1/exercises/" + N + "/trainings", h_exercise_trainings),
    ("POST", r"v1/exercises/" + N + "/favorite/toggle", lambda r, i: toggle(r, "exercises", "favorite_exercises", i)),
    ("GET", r"v1/machines", h_machines),
    ("PUT", r"v1/machines/filters", h_machines),
    ("GET", r"v1/machines/code/([^/]+)", h_machine_code),
    ("GET", r"v1/machines/" + N, h_machine),
    ("GET", r"v1/machines/" + N + "/exercises", h_machine_exercises),
    ("GET", r"v1/machines/" + N + "/trainings", h_machine_trainings),
    ("PUT", r"v1/programs", h_programs),
    ("GET", r"v1/programs/" + N, h_program),
    ("GET", r"v1/programs/" + N + "/week", h_program_week),
    ("POST", r"v1/programs/" + N + "/start", h_program_start),
    ("POST", r"v1/programs/" + N + "/stop", h_program_stop),
    ("POST", r"v1/programs/" + N + "/favorite/toggle", lambda r, i: toggle(r, "programs", "favorite_programs", i)),
    ("GET", r"v1/episodes/" + N, h_episode),
    ("GET", r"v1/episodes/" + N + "/similar", h_episode_similar),
    ("POST", r"v1/episodes/" + N + "/finish", h_episode_finish),
    ("GET", r"v1/lives", h_lives),
    ("GET", r"v1/news", h_news),
    ("POST", r"v1/duopass", h_duopass_create),
    ("DELETE", r"v1/duopass/" + N, h_duopass_delete),
    ("GET", r"v1/sync_status", h_sync_status),
    ("GET", r"v1/sync/([a-z_]+)", h_sync_model),
    ("GET", r"v1/sync_profiling_goal_sport", h_sync_goal_sport),
]
ROUTES = [(verb, re.compile("^/api/" + pat + "/?$"), fn) for verb, pat, fn in ROUTES]


class Handler(BaseHTTPRequestHandler):
    server_version = "StandInApi/1.0"
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))

    def _send(self, status, body, headers=None, ctype="application/json"):
        if body is None:
            data = b""
        elif isinstance(body, (bytes, bytearray)):
            data = bytes(body)
        else:
            data = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        if status != 204:
            self.send_header("Content-Type", ctype + ("; charset=utf-8" if ctype == "application/json" else ""))
            self.send_header("Content-Length", str(len(data)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if status != 204 and self.command != "HEAD":
            self.wfile.write(data)

    def _handle(self, method):
        url = urlparse(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length > 0 else b""
        host = self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1]
        CTX.base = "http://" + host
        path = re.sub(r"/{2,}", "/", url.path)
        if path.startswith("/media/") and method in ("GET", "HEAD"):
            with LOCK:
                payload = media_payload(path[len("/media/"):])
            if payload is None:
                return self._send(404, {"message": "Not found"})
            return self._send(200, payload[1], ctype=payload[0])
        body = None
        ctype = (self.headers.get("Content-Type") or "").lower()
        if raw and "multipart/" not in ctype:
            try:
                body = json.loads(raw.decode("utf-8"))
            except (ValueError, UnicodeDecodeError):
                return self._send(400, {"message": "Corps JSON invalide"})
        for verb, rx, fn in ROUTES:
            mt = rx.match(path) if verb == method else None
            if not mt:
                continue
            req = Req(self, method, path, parse_qs(url.query), body, raw)
            try:
                with LOCK:
                    status, out, headers = fn(req, *mt.groups())
            except ApiError as e:
                status, out, headers = e.status, e.body, {}
            except Exception as e:  # keep serving; report as 500
                import traceback
                traceback.print_exc()
                status, out, headers = 500, {"message": "Erreur interne : %s" % e}, {}
            return self._send(status, out, headers)
        return self._send(404, {"message": "Not found"})

    def do_GET(self):
        self._handle("GET")

    def do_HEAD(self):
        self._handle("GET")

    def do_POST(self):
        self._handle("POST")

    def do_PUT(self):
        self._handle("PUT")

    def do_DELETE(self):
        self._handle("DELETE")

    def do_PATCH(self):
        self._handle("PATCH")


def main():
    global S
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="Stand-in JSON API server for the app (not the real server).")
    ap.add_argument("--port", type=int, default=0, help="port to bind on 127.0.0.1 (0 = pick a free port)")
    ap.add_argument("--data", default=os.path.join(here, "api_data.json"), help="seed data file")
    args = ap.parse_args()
    S = Store(args.data)
    httpd = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    httpd.daemon_threads = True
    sys.stdout.write("LISTENING %d\n" % httpd.server_address[1])
    sys.stdout.flush()
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()


if __name__ == "__main__":
    main()
