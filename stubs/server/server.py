#!/usr/bin/env python3
"""Stand-in for the app's web services (dashboard, MySoal, MySkool, MyHealth, MyShop, MyPlace, notices).

One small local server on 127.0.0.1:18080 (the port the app's root URL strings in
res/values/strings_api.xml name). It loads seed.json at start, keeps everything in memory,
and answers each call from that data and from what the app has posted since.
Run: python3 stubs/server/server.py [port]
"""
import cgi
import io
import json
import os
import re
import secrets
import signal
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse, unquote

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as f:
    DB = json.load(f)
LOCK = threading.RLock()
ROUTES = []  # (method, compiled regex, handler)
TOKENS = {}  # token -> user (dashboard session tokens and each service's own tokens)
for _u in DB.get("start", {}).get("users", []):  # a seeded user's "token" is a standing session
    if _u.get("token"):
        TOKENS[_u["token"]] = _u


def route(method, pattern):
    def deco(fn):
        ROUTES.append((method, re.compile("^" + pattern + "$"), fn))
        return fn
    return deco


class Req:
    """A request: path groups, query, form fields (urlencoded or multipart), json body, files."""

    def __init__(self, handler, match):
        self.groups = [unquote(g) if g is not None else None for g in match.groups()]
        u = urlparse(handler.path)
        self.query = {k: v[-1] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        self.form, self.files, self.json = {}, {}, None
        length = int(handler.headers.get("Content-Length") or 0)
        body = handler.rfile.read(length) if length else b""
        ctype = handler.headers.get("Content-Type") or ""
        if ctype.startswith("application/json"):
            self.json = json.loads(body.decode("utf-8") or "null")
        elif ctype.startswith("multipart/form-data"):
            fs = cgi.FieldStorage(fp=io.BytesIO(body), headers=handler.headers,
                                  environ={"REQUEST_METHOD": "POST", "CONTENT_TYPE": ctype,
                                           "CONTENT_LENGTH": str(len(body))})
            for key in fs.keys():
                for item in (fs[key] if isinstance(fs[key], list) else [fs[key]]):
                    if item.filename:
                        self.files.setdefault(key, []).append((item.filename, item.value))
                    else:
                        self.form[key] = item.value
        elif body:
            self.form = {k: v[-1] for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items()}

    def get(self, key, default=None):
        return self.form.get(key, self.query.get(key, default))


def new_token(user, kind):
    tok = kind + secrets.token_hex(12)
    TOKENS[tok] = user
    return tok


def user_of(token):
    """The user a token (dashboard or a service's) belongs to, or None."""
    return TOKENS.get(token)


def page_of(items, page, per_page):
    """Slice a list into 1-based pages; returns (items on page, last page number)."""
    page = max(int(page or 1), 1)
    last = max((len(items) + per_page - 1) // per_page, 1)
    return items[(page - 1) * per_page: page * per_page], last


# ---------------------------------------------------------------- start: login, kospen status, caches
# Users: DB["start"]["users"]; each keeps its seeded dashboard token (valid from start, returned
# by login, put in TOKENS where TOKENS is made), a "kospen" flag and an unread "notification_count".


@route("POST", r"/dashboard/api/login")
def start_login(req):
    name = (req.get("username") or req.get("ic") or "").strip().lower()
    user = next((u for u in DB["start"]["users"] if name in (u["email"].lower(), u["ic_no"])), None)
    if user is None or user["password"] != req.get("password"):
        return {"success": 0, "message": "Emel atau kata laluan tidak sah"}
    user["regid"], user["imei"] = req.get("regid", ""), req.get("imei", "")
    out = {k: user[k] for k in ("user_id", "email", "full_name", "site_id", "sitecode", "site_name",
                                "ic_no", "token", "event_id")}
    return dict(out, success=1, message="Log masuk berjaya")


@route("POST", r"/dashboard/api/kospen/status")
def start_kospen_status(req):
    user = next((u for u in DB["start"]["users"] if u["user_id"] == req.get("user_id")), None)
    return {"status": 1 if user else 0, "data": bool(user and user["kospen"])}


@route("GET", r"/myplace/api/states")
def start_myplace_states(req):
    return DB["start"]["myplace_states"]


@route("GET", r"/myplace/api/categories")
def start_myplace_categories(req):
    return DB["start"]["myplace_categories"]


@route("POST", r"/local/api/noti/count")
def start_noti_count(req):
    user = user_of(req.get("token"))
    if user is None:
        return {"status": 0, "message": "invalid token"}
    return {"status": 1, "notification_count": user["notification_count"]}


@route("POST", r"/local/api/noti/reset")
def start_noti_reset(req):
    user = user_of(req.get("token"))
    if user is None:
        return {"status": 0, "message": "invalid token"}
    user["notification_count"] = 0
    return {"status": 1, "message": "ok"}

# ---------------------------------------------------------------- komuniti: feed, tnc, quiz, games, notices
# DB["komuniti"]: "posts" (user posts, newest first by created_at), "admins" and "admin_posts",
# "tnc" (user_id -> phone given when agreeing), "questions" and "answers" (user_id -> answers),
# "quiz_batch" (questions served per round), "scores" (game leaderboard), "notices" (per user).
KOM = DB["komuniti"]


def kom_user(token):
    user = user_of(token)
    return user if user and "user_id" in user else None


def kom_poster(user_id):
    """The "user" object of a user post, as the feed reads it."""
    u = next((x for x in DB["start"]["users"] if str(x["user_id"]) == str(user_id)), {})
    return {"full_name": u.get("full_name", ""), "ic_no": u.get("ic_no", ""), "gender_id": "1",
            "occupation_id": "1", "email": u.get("email", ""), "verified": "1", "email_verified": "1",
            "is_admin": "0", "is_volunteer": "0", "site_id": str(u.get("site_id", "0")),
            "poster_group_id": None, "poster_group_ownership": None, "remember_token": None,
            "created_at": "2024-01-01 08:00:00", "updated_at": "2024-01-01 08:00:00"}


def kom_paginator(items, page, per_page):
    rows, last = page_of(items, page, per_page)
    first = (max(int(page or 1), 1) - 1) * per_page
    return {"total": len(items), "per_page": per_page, "current_page": max(int(page or 1), 1),
            "last_page": last, "from": first + 1 if rows else 0, "to": first + len(rows) if rows else 0, "data": rows}


@route("GET", r"/dashboard/api/feed/([^/]+)/(\d+)")
def kom_feed(req):
    if kom_user(req.groups[0]) is None:
        return {"status": 0, "data": "Sesi tamat, sila log masuk semula"}
    per = int(req.groups[1])
    posts = sorted(KOM["posts"], key=lambda p: p["created_at"], reverse=True)
    users = [dict(p, user=kom_poster(p["user_id"])) for p in posts]
    admins = {a["id"]: a for a in KOM["admins"]}
    aposts = [dict(p, user=admins[p["user_id"]]) for p in
              sorted(KOM["admin_posts"], key=lambda p: p["created_at"], reverse=True)]
    return {"status": 1, "data": {"user": kom_paginator(users, req.query.get("page"), per),
                                  "admin": kom_paginator(aposts, req.query.get("page_1"), per)}}


@route("POST", r"/dashboard/api/announcement")
def kom_announce(req):
    user = kom_user(req.get("token"))
    if user is None:
        return {"status": 0, "data": "Sesi tamat, sila log masuk semula"}
    title, content = (req.get("title") or "").strip(), (req.get("content") or "").strip()
    if not title or not content:
        return {"status": 0, "data": "Sila isi tajuk dan kandungan"}
    now = time.strftime("%Y-%m-%d %H:%M:%S")
    text = re.sub(r"<[^>]+>", "", content)
    KOM["posts"].append({"id": max([p["id"] for p in KOM["posts"]] + [0]) + 1, "user_id": int(user["user_id"]),
                         "site_id": int(user["site_id"]), "title": title, "content": content,
                         "excerpt": text[:150], "approval": "1", "created_at": now, "updated_at": now})
    return {"status": 1, "data": "Pengumuman anda telah dihantar"}


@route("GET", r"/dashboard/api/tnc/([^/]+)")
def kom_tnc_get(req):
    user = kom_user(req.groups[0])
    agreed = user is not None and user["user_id"] in KOM["tnc"]
    return {"status": 1 if agreed else 0, "data": "Telah bersetuju" if agreed else "Belum bersetuju"}


@route("POST", r"/dashboard/api/tnc")
def kom_tnc_post(req):
    user = kom_user(req.get("token"))
    if user is None:
        return {"status": 0, "data": "Sesi tamat, sila log masuk semula"}
    phone = (req.get("phone") or "").strip()
    if not re.fullmatch(r"\+?\d{9,12}", phone) or req.get("verify") != "1":
        return {"status": 0, "data": "No telefon tidak sah"}
    KOM["tnc"][user["user_id"]] = phone
    return {"status": 1, "data": "Terima kasih kerana bersetuju dengan terma dan syarat"}


def kom_open_questions(user):
    done = {a["id"] for a in KOM["answers"].get(user["user_id"], [])}
    return [q for q in KOM["questions"] if q["id"] not in done]


@route("GET", r"/dashboard/api/quiz/([^/]+)")
def kom_quiz(req):
    user = kom_user(req.groups[0])
    if user is None:
        return {"status": 0, "data": []}
    return {"status": 1, "url_image": "http://127.0.0.1:18080/img/",
            "data": kom_open_questions(user)[:KOM["quiz_batch"]]}


@route("POST", r"/dashboard/api/quiz/answer/([^/]+)")
def kom_quiz_answer(req):
    user = kom_user(req.groups[0])
    if user is None or not isinstance(req.json, dict):
        return {"status": 0, "data": []}
    open_ids = {q["id"] for q in kom_open_questions(user)}
    stored = KOM["answers"].setdefault(user["user_id"], [])
    for a in req.json.get("answer_id", []):
        if int(a["id"]) in open_ids:
            stored.append({"id": int(a["id"]), "type": int(a["type"]), "answer": str(a["answer"])})
            open_ids.discard(int(a["id"]))
    return {"status": 1, "data": kom_open_questions(user)}


def kom_scores(games_id):
    rows = sorted((s for s in KOM["scores"] if s["games_id"] == games_id), key=lambda s: -s["score"])
    return [{"user_id": s["user_id"], "score": s["score"],
             "user": {"full_name": s["full_name"], "email": s["email"]}} for s in rows]


@route("GET", r"/dashboard/api/games/top10/([^/]+)/(\d+)/(\d+)")
def kom_top10(req):
    if kom_user(req.groups[0]) is None:
        return {"status": 0, "data": "Sesi tamat, sila log masuk semula"}
    rows = kom_scores(int(req.groups[1]))
    return {"status": 1, "data": rows[:10]} if rows else {"status": 0, "data": "Tiada markah lagi"}


@route("GET", r"/dashboard/api/games/rank/([^/]+)/(\d+)/(\d+)")
def kom_rank(req):
    user = kom_user(req.groups[0])
    rows = kom_scores(int(req.groups[1]))
    mine = [i for i, s in enumerate(rows) if user and str(s["user_id"]) == str(user["user_id"])]
    if not mine:
        return {"status": 0, "data": "Anda belum bermain"}
    return {"status": 1, "data": {"rank": str(mine[0] + 1), "result": {"score": str(rows[mine[0]]["score"])}}}


def kom_notices(user):
    rows = [n for n in KOM["notices"] if n["user_id"] == user["user_id"]]
    return sorted(rows, key=lambda n: n["notification"]["created_at"], reverse=True)


@route("POST", r"/local/api/noti")
def kom_noti_list(req):
    user = kom_user(req.get("token"))
    if user is None:
        return {"status": 0, "data": "Sesi tamat, sila log masuk semula"}
    return {"status": 1, "data": {"data": kom_notices(user)}}


@route("POST", r"/local/api/noti/read/(\d+)")
def kom_noti_read(req):
    user = kom_user(req.get("token"))
    rows = kom_notices(user) if user else []
    row = next((n for n in rows if n["id"] == int(req.groups[0])), None)
    if row is None:
        return {"status": 0, "data": "Notis tidak dijumpai"}
    row["read_status"] = 1
    return {"status": 1, "data": {"data": rows}}

# ---------------------------------------------------------------- soal / skool
SOAL_FIELDS = ("id", "user_id", "title", "summary", "content", "created", "category", "folders", "ori_date",
               "ori_time", "time", "email", "sender", "date", "comment", "author")
SKOOL_FIELDS = ("id", "title", "content", "text", "readmore", "created", "creator", "school")
SOALSKOOL_PER_PAGE = 5


def _ss_user(token, kind=None):
    """The user of a token; with kind, only that service's own tokens count."""
    return user_of(token) if token and (kind is None or token.startswith(kind)) else None


def _ss_field(user, *keys):
    return next((str(user[k]) for k in keys if user.get(k) is not None), "")


def _ss_page(items, page, key):
    """Newest first by key, 1-based pages (page 0 is page 1), with the paging block both apps read."""
    page = max(int(page or 0), 1)
    rows, last = page_of(sorted(items, key=lambda x: x[key], reverse=True), page, SOALSKOOL_PER_PAGE)
    return rows, [{"page": page, "nextPage": page < last, "pageCount": last}]


@route("POST", r"/mysoal/api/auth")
def soal_auth(req):
    user = _ss_user(req.get("token"))
    return {"token": new_token(user, "soal") if user else ""}


@route("POST", r"/mysoal/api/inbox")
def soal_inbox(req):
    user = _ss_user(req.get("token"), "soal")
    if user is None:
        return {"mail": None, "message": "invalid token"}
    uid = _ss_field(user, "user_id", "id")
    rows, paging = _ss_page([m for m in DB["soalskool"]["mysoal_mail"] if m["to"] == uid], req.get("page"), "date")
    return {"mail": [{k: m[k] for k in SOAL_FIELDS} for m in rows], "paging": paging}


@route("GET", r"/mysoal/api/pbt/([^/]*)")
def soal_pbt(req):
    schools = DB["soalskool"]["pbt_by_sitecode"].get(req.groups[0])
    if not schools:
        return {"status": 0, "message": "no recipients for site " + req.groups[0], "pbt": []}
    return {"status": 1, "message": "ok", "pbt": [{"School": dict(s)} for s in schools]}


@route("POST", r"/myskool/api/auth")
def skool_auth(req):
    user = _ss_user(req.get("dash_token"))
    return {"token": new_token(user, "skool") if user else ""}


@route("GET", r"/myskool/api/inbox/([^/]*)/page:(\d+)")
def skool_inbox(req):
    user = _ss_user(req.groups[0], "skool")
    if user is None:
        return 401, {"message": "invalid token"}
    site = _ss_field(user, "site_id")
    rows, paging = _ss_page([p for p in DB["soalskool"]["myskool"] if p["site_id"] == site], req.groups[1], "created")
    return {"data": [{k: p[k] for k in SKOOL_FIELDS} for p in rows], "paging": paging}

# ---------------------------------------------------------------- health
# MyHealth BP/BW pages, Kospen details and history, health profile (medical list, details, add).
BP_COLOURS = [(120, 80, "699A2D"), (130, 85, "98CE60"), (140, 90, "FFCD00"), (160, 100, "FF8000")]


def _health_uid(token):
    u = user_of(token)
    return u and str(u["user_id"])


def _bp_colour(hp, lp):
    """Optimal, Normal, Tinggi, Hyper 1 or Hyper 2: the first band both readings are below."""
    return next((c for s, d, c in BP_COLOURS if hp < s and lp < d), "E63E00")


def _health_row(i, uid, rec):
    """A seeded reading with the fields every MyHealth row carries, derived from its time."""
    t = rec["MdateTime"]
    secs = str(int(time.mktime(time.strptime(t, "%Y-%m-%d %H:%M:%S"))))
    return {"id": str(i), "ihealth_id": uid, "DataID": "%s-%d" % (uid, i), "LastChangeTime": secs, "MDate": secs,
            "Note": "", "Mdatef": t[:10], "Mtimef": t[11:16], "MdateTime": t, "created_at": t, "updated_at": t}


def _health_page(req, kind, key):
    uid = _health_uid(req.groups[0])
    if uid is None:
        return {"status": "Unauthorized"}
    rows = []
    for i, rec in enumerate(DB["health"][kind].get(uid, []), 1):
        row = _health_row(i, uid, rec)
        if kind == "bp":
            row.update({"BPUnitText": "mmHg", "HP": str(rec["HP"]), "LP": str(rec["LP"]), "HR": str(rec["HR"]),
                        "IsArr": "0", "Lat": "0", "Lon": "0", "color": _bp_colour(rec["HP"], rec["LP"])})
        else:
            lean = rec["WeightValue"] * (1 - rec["FatValue"] / 100.0)
            row.update({"WeightValue": str(rec["WeightValue"]), "BMI": str(rec["BMI"]), "FatValue": str(rec["FatValue"]),
                        "BoneValue": str(rec["BoneValue"]), "LeanWeight": "%.1f" % lean,
                        "MuscaleValue": "%.1f" % (lean - rec["BoneValue"]), "WaterValue": "", "DCI": ""})
        rows.append(row)
    rows.sort(key=lambda r: r["MdateTime"], reverse=True)
    page = max(int(req.get("page") or 1), 1)
    items, last = page_of(rows, page, DB["health"]["per_page"])
    return {"status": "OK", key: {"current_page": page, "last_page": last, "data": items}}


@route("GET", r"/myhealth/api/bp/([^/]*)")
def health_bp(req):
    return _health_page(req, "bp", "BP_data")


@route("GET", r"/myhealth/api/bw/([^/]*)")
def health_bw(req):
    return _health_page(req, "bw", "W_data")


def _kospen_records(myhealth_id, kind, count):
    """The newest count records of one Kospen series, newest first."""
    out = []
    for i, rec in enumerate(DB["health"]["kospen_records"].get(str(myhealth_id), {}).get(kind, []), 1):
        r = dict(rec, id=i, myhealth_id=int(myhealth_id), myhealth_vendor_id=1, updated_at=rec["created_at"])
        if kind == "bp":
            r["hypertension"] = 1 if r["sys"] >= 140 or r["dys"] >= 90 else 0
        out.append(r)
    return sorted(out, key=lambda r: r["created_at"], reverse=True)[:count]


def _disease_names(items):
    names = {d["id"]: d["name"] for d in DB["health"]["diseases"]}
    return ", ".join(names.get(d["myhealth_disease_id"], "") for d in items)


@route("POST", r"/dashboard/api/kospen/details")
def kospen_details(req):
    uid = _health_uid(req.get("token"))
    k = DB["health"]["kospen"].get(uid)
    if k is None:
        return {"status": 0, "message": "Tiada rekod Kospen"}
    p = DB["health"]["profiles"].get(uid, {})
    data = dict(k, disease_history=_disease_names(p.get("disease_self", [])),
                disease_family_history=_disease_names(p.get("disease_family", [])))
    for f in ("height", "measure_waist", "smoking_status", "want_to_quit_smoking"):
        data[f] = p.get(f)
    for kind in ("glu", "wt", "bp"):
        data[kind + "_records"] = _kospen_records(k["id"], kind, 1)
    return {"status": 1, "data": data}


@route("POST", r"/dashboard/api/kospen/graph")
def kospen_graph(req):
    kind = req.get("type")
    if kind not in ("wt", "glu", "bp"):
        return {"status": 0, "message": "type must be wt, glu or bp"}
    return {"status": 1, "data": _kospen_records(req.get("myhealth_id"), kind, int(req.get("count") or 10))}


@route("POST", r"/dashboard/api/myhealth/medical")
def myhealth_medical(req):
    return {"status": 1, "data": DB["health"]["diseases"]}


@route("POST", r"/dashboard/api/myhealth/details")
def myhealth_details(req):
    p = DB["health"]["profiles"].get(_health_uid(req.get("token")))
    return {"status": 1, "data": p} if p else {"status": 0, "message": "Tiada profil"}


@route("POST", r"/dashboard/api/myhealth/add")
def myhealth_add(req):
    body = req.json or {}
    uid = _health_uid(body.get("token"))
    if uid is None:
        return {"status": 0, "message": "Unauthorized"}
    p = {f: body.get(f) for f in ("height", "measure_waist", "intervention_agree", "smoking_status", "want_to_quit_smoking")}
    for kind, typ in (("disease_self", "1"), ("disease_family", "2")):
        p[kind] = [{"myhealth_disease_id": int(d["id"]), "extra_info": d.get("value", "")}
                   for d in body.get("disease_history", []) if str(d.get("type")) == typ]
    DB["health"]["profiles"][uid] = p
    return {"status": 1, "message": "Profil disimpan"}

# ---------------------------------------------------------------- shop
# MyShop. Seed: DB["shop"] categories/states (objects keyed by id, "0" = all, as the
# app skips the first entry), sub_categories, sellers (with their site), products, reviews.
SHOP_IMG = "http://127.0.0.1:18080/img/"
SHOP_PER_PAGE = 10


def _shop_reviews(pid):
    return [r for r in DB["shop"]["reviews"] if r["product_id"] == pid]


def _shop_seller(p):
    return next(s for s in DB["shop"]["sellers"] if s["id"] == p["seller_id"])


def _shop_product(p):
    """A product as the lists read it: every key present, the average review as rating_count."""
    revs = _shop_reviews(p["id"])
    rating = round(sum(r["rating"] for r in revs) / len(revs), 1) if revs else 0
    photos = [{"id": p["id"] * 10 + i, "product_id": str(p["id"]), "name": n, "url_photo_original": SHOP_IMG + n,
               "url_photo_thumb": SHOP_IMG + n, "url_photo_thumb_dashboard": SHOP_IMG + n,
               "url_photo_large": SHOP_IMG + n, "created_at": p["created_at"], "updated_at": p["created_at"],
               "deleted_at": None} for i, n in enumerate(p["photos"])]
    main = photos[0]["url_photo_large"] if photos else ""
    return {"id": p["id"], "sub_category_id": p["sub_category_id"], "status": "1", "typeofunit_id": "1",
            "user_id": p["seller_id"], "title": p["title"], "description": p["description"],
            "rating_cache": str(rating), "rating_count": rating, "viewer_count": p["viewer_count"],
            "viewer_count_by_week": p["viewer_count"] // 4, "search_count_by_week": 0,
            "week_viewer": "", "week_search": "", "comment_count": len(revs), "price": p["price"],
            "sku": "SKU%04d" % p["id"], "per_item_shipping_id": "0", "date": p["created_at"][:10], "term": "",
            "updated_at": p["created_at"], "created_at": p["created_at"], "deleted_at": None,
            "main_photo": main, "url_photo_thumb": main, "url_photo_large": main, "photos": photos,
            "user": {"phone": _shop_seller(p)["phone"]}}


def _shop_page(items, req):
    rows, last = page_of(items, req.get("page"), SHOP_PER_PAGE)
    return {"total": len(items), "per_page": SHOP_PER_PAGE, "current_page": max(int(req.get("page") or 1), 1),
            "last_page": last, "data": [_shop_product(p) for p in rows]}


def _shop_latest(items):
    return sorted(items, key=lambda p: p["created_at"], reverse=True)


@route("POST", "/myshop/api/token")
def shop_token(req):
    user = user_of(req.get("dashtoken", ""))
    if user is None:
        return {"error": 1, "error_message": "Sesi tidak sah. Sila log masuk semula."}
    return {"error": 0, "token": new_token(user, "shop")}


@route("GET", "/myshop/api/products/latest")
def shop_list_latest(req):
    return {"status": 1, "data": _shop_page(_shop_latest(DB["shop"]["products"]), req)}


@route("GET", "/myshop/api/products/popular")
def shop_list_popular(req):
    return {"status": 1, "data": _shop_page(sorted(DB["shop"]["products"], key=lambda p: -p["viewer_count"]), req)}


@route("GET", "/myshop/api/products/review")
def shop_list_review(req):
    """Reviewed products, most reviews first, then the most recently reviewed."""
    key = lambda p: (len(_shop_reviews(p["id"])), max([r["created_at"] for r in _shop_reviews(p["id"])] or [""]))
    items = sorted([p for p in DB["shop"]["products"] if _shop_reviews(p["id"])], key=key, reverse=True)
    return {"status": 1, "data": _shop_page(items, req)}


@route("POST", "/myshop/api/products/local")
def shop_list_local(req):
    """Products of sellers at the shop token's user's own site."""
    user = user_of(req.get("token", ""))
    if user is None:
        return {"status": 0, "message": "Token tidak sah"}
    items = [p for p in DB["shop"]["products"] if _shop_seller(p)["site_id"] == str(user.get("site_id"))]
    return {"status": 1, "data": _shop_page(_shop_latest(items), req)}


@route("GET", r"/myshop/api/product/(\d+)")
def shop_detail(req):
    p = next((p for p in DB["shop"]["products"] if p["id"] == int(req.groups[0])), None)
    if p is None:
        return 404, {"error": 1, "error_message": "Produk tidak dijumpai"}
    p["viewer_count"] += 1
    s, sub = _shop_seller(p), DB["shop"]["sub_categories"][str(p["sub_category_id"])]
    out = _shop_product(p)
    out.update({"user": {"id": s["id"], "name": s["name"], "phone": s["phone"], "email": s["email"], "gst": s["gst"],
                         "site": {"id": s["site_id"], "address": s["address"],
                                  "state": DB["shop"]["states"][str(s["state_id"])]}},
                "sub_category": {"id": p["sub_category_id"], "category_id": sub["category_id"], "name": sub["name"]},
                "reviews": [dict(r, approved="1", spam="0", updated_at=r["created_at"]) for r in _shop_reviews(p["id"])]})
    return out


@route("GET", "/myshop/api/categories")
def shop_categories(req):
    return DB["shop"]["categories"]


@route("GET", "/myshop/api/states")
def shop_states(req):
    return DB["shop"]["states"]


@route("POST", "/myshop/api/products/search")
def shop_search(req):
    """Filters by every field the app posts; "" or "0" means any. sortby/order default to latest first."""
    text, cat, state, area = (req.get(k, "").strip() for k in ("products", "category", "state", "area"))
    lo, hi = req.get("priceFrom", ""), req.get("priceTo", "")
    subs = DB["shop"]["sub_categories"]

    def keep(p):
        s = _shop_seller(p)
        return ((not text or text.lower() in (p["title"] + " " + p["description"]).lower())
                and cat in ("", "0", str(subs[str(p["sub_category_id"])]["category_id"]))
                and state in ("", "0", str(s["state_id"])) and area in ("", "0", s["site_id"])
                and (lo == "" or float(p["price"]) >= float(lo)) and (hi == "" or float(p["price"]) <= float(hi)))
    items = _shop_latest([p for p in DB["shop"]["products"] if keep(p)])
    sortby = req.get("sortby", "")
    if sortby in ("price", "title", "created_at", "viewer_count"):
        items.sort(key=lambda p: float(p["price"]) if sortby == "price" else p[sortby], reverse=req.get("order") == "desc")
    return _shop_page(items, req)

# ---------------------------------------------------------------- place
# MyPlace. Places live in DB["place"]["places"] with their category ids and photos
# ({"id", "filename"}); photos the app uploads stay in PLACE_UPLOADS and are served back under
# the MyPlace root like the placeholder images in img/ (Photo: root + "uploads/<size>/<file>").
PLACE_UPLOADS = {}  # stored file name -> bytes


def _place(pid):
    return next((p for p in DB["place"]["places"] if str(p["id"]) == str(pid)), None)


def _place_json(p, photos=False):
    """A place as the app reads it; "types" (id, label, icon_path) is null when it has no category."""
    names = {c["id"]: c["name"] for c in DB["start"]["myplace_categories"]}
    types = [{"id": c, "label": names.get(c, ""), "icon_path": DB["place"]["icons"].get(str(c), "img/place_icon_pejabat.png")}
             for c in p["categories"]]
    out = {k: p[k] for k in ("id", "title", "content", "street", "postcode", "city", "state_id", "lat", "lng")}
    out["types"] = types or None
    if photos:
        out["photos"] = p["photos"]
    return out


def _place_km(p, lat, lng):
    import math
    dlat, dlng = math.radians(p["lat"] - lat), math.radians(p["lng"] - lng)
    a = math.sin(dlat / 2) ** 2 + math.cos(math.radians(lat)) * math.cos(math.radians(p["lat"])) * math.sin(dlng / 2) ** 2
    return 6371 * 2 * math.asin(math.sqrt(a))


def _place_store_photos(p, files):
    for name, data in files:
        pid = 1 + max([ph["id"] for q in DB["place"]["places"] for ph in q["photos"]] + [0])
        fname = "up_%d%s" % (pid, os.path.splitext(name)[1] or ".jpg")
        PLACE_UPLOADS[fname] = data
        p["photos"].append({"id": pid, "filename": fname})


@route("POST", r"/myplace/api/login")
def place_login(req):
    user = user_of(req.get("dashtoken"))
    if user is None:
        return {"error": 1, "message": "Token tidak sah"}
    return {"error": 0, "token": new_token(user, "myplace-")}


@route("GET", r"/myplace/api/nearby/([^/]+)/([^/]+)/([^/]+)")
def place_nearby(req):
    """Places within <km> (the app sends "6") of the point, nearest first."""
    lat, lng, km = (float(g) for g in req.groups)
    near = sorted((p for p in DB["place"]["places"] if _place_km(p, lat, lng) <= km), key=lambda p: _place_km(p, lat, lng))
    return {"status": 1, "data": [_place_json(p) for p in near]}


@route("GET", r"/myplace/api/search/([^/]+)(?:/(\d+))?")
def place_search(req):
    """Places whose title, content or address hold every word of the keyword, 50 a page."""
    words = req.groups[0].lower().split()
    found = [_place_json(p) for p in DB["place"]["places"]
             if all(w in " ".join((p["title"], p["content"], p["street"], p["city"])).lower() for w in words)]
    items, last = page_of(found, req.groups[1], 50)
    return {"status": 1, "data": {"total": len(found), "per_page": 50, "current_page": int(req.groups[1] or 1),
                                  "last_page": last, "data": items}}


@route("GET", r"/myplace/api/location/(\d+)")
def place_details(req):
    p = _place(req.groups[0])
    return {"status": 1, "data": [_place_json(p, True)]} if p else {"status": 0, "data": []}


@route("POST", r"/myplace/api/location/create")
def place_create(req):
    """Multipart: token, location[...] fields, location[category][<id>]=true, files img[0], img[1]..."""
    user = user_of(req.get("token"))
    if user is None or not req.get("location[place]"):
        return {"status": 0, "message": "Maklumat tempat tidak lengkap"}
    p = {"id": 1 + max([q["id"] for q in DB["place"]["places"]] + [0]), "user_id": user["user_id"],
         "title": req.get("location[place]"), "content": req.get("location[content]", ""),
         "street": req.get("location[street]", ""), "postcode": req.get("location[postcode]", ""),
         "city": req.get("location[city]", ""), "state_id": req.get("location[state]", ""),
         "lat": float(req.get("location[latitude]") or 0), "lng": float(req.get("location[longitude]") or 0),
         "categories": sorted(int(k[19:-1]) for k in req.form if k.startswith("location[category][")), "photos": []}
    DB["place"]["places"].append(p)
    for key in sorted(req.files, key=lambda k: int(re.sub(r"\D", "", k) or 0)):
        _place_store_photos(p, req.files[key])
    return {"status": 1, "message": "Tempat telah disimpan", "data": {"id": p["id"]}}


@route("POST", r"/myplace/api/location/update")
def place_update(req):
    """Form: token, location = JSON of model.MyPlace (id, place, content, ..., category "1,3")."""
    loc = json.loads(req.get("location") or "{}")
    p = _place(loc.get("id"))
    if user_of(req.get("token")) is None or p is None or not loc.get("place"):
        return {"status": 0, "message": "Tempat tidak dapat dikemaskini"}
    for key, field in (("place", "title"), ("content", "content"), ("street", "street"), ("postcode", "postcode"),
                       ("city", "city"), ("state", "state_id"), ("latitude", "lat"), ("longitude", "lng")):
        if key in loc:
            p[field] = float(loc[key]) if field in ("lat", "lng") else str(loc[key])
    if "category" in loc:
        p["categories"] = [int(c) for c in re.findall(r"\d+", str(loc["category"]))]
    return {"status": 1, "message": "Tempat telah dikemaskini"}


@route("POST", r"/myplace/api/location/delete")
def place_delete(req):
    p = _place(req.get("id"))
    if user_of(req.get("token")) is None or p is None:
        return {"status": 0, "message": "Tempat tidak dapat dipadam"}
    DB["place"]["places"].remove(p)
    return {"status": 1, "message": "Tempat telah dipadam"}


@route("POST", r"/myplace/api/location/photo")
def place_photo(req):
    """Multipart: token, location[user_id], location[location_id], files all named img."""
    p = _place(req.get("location[location_id]"))
    if user_of(req.get("token")) is None or p is None:
        return {"status": 0, "message": "Gambar tidak dapat ditambah"}
    _place_store_photos(p, req.files.get("img", []))
    return {"status": 1, "message": "Gambar telah ditambah", "data": p["photos"]}


@route("GET", r"/myplace/(?!api/)(?:.*/)?([^/]+\.(?:png|jpe?g))")
def place_image(req):
    """Photos (uploads/large|thumbs/<file>) and marker icons (img/<file>) under the MyPlace root."""
    name = os.path.basename(req.groups[0])
    if name in PLACE_UPLOADS:
        return PLACE_UPLOADS[name]
    with open(os.path.join(HERE, "img", name), "rb") as f:
        return f.read()


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.0"

    def handle_any(self, method):
        path = urlparse(self.path).path
        if method == "GET" and path.startswith("/img/"):
            return self.send_file(os.path.join(HERE, "img", os.path.basename(path)))
        for m, rx, fn in ROUTES:
            match = rx.match(path)
            if m == method and match:
                try:
                    with LOCK:
                        result = fn(Req(self, match))
                except Exception as e:  # a bad request answers 400 with the reason
                    return self.send_body(400, json.dumps({"success": 0, "message": str(e)}))
                if isinstance(result, bytes):  # an image
                    return self.send_body(200, result, "image/png" if result.startswith(b"\x89PNG") else "image/jpeg")
                if isinstance(result, tuple):
                    return self.send_body(result[0], result[1] if isinstance(result[1], str) else json.dumps(result[1]))
                return self.send_body(200, result if isinstance(result, str) else json.dumps(result))
        self.send_body(404, json.dumps({"success": 0, "message": "not found: " + path}))

    def send_body(self, code, text, ctype="application/json"):
        data = text.encode("utf-8") if isinstance(text, str) else text
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def send_file(self, fpath):
        if not os.path.isfile(fpath):
            return self.send_body(404, "{}")
        with open(fpath, "rb") as f:
            data = f.read()
        ctype = "image/png" if fpath.endswith(".png") else "image/jpeg"
        self.send_body(200, data, ctype)

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

    def log_message(self, fmt, *args):
        if os.environ.get("FAKE_SERVER_LOG"):
            sys.stderr.write("server: " + fmt % args + "\n")


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
    ThreadingHTTPServer.allow_reuse_address = True
    srv = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))  # a plain stop when the build ends
    print("fake server on 127.0.0.1:%d" % port, flush=True)
    srv.serve_forever()


if __name__ == "__main__":
    main()
