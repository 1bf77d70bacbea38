"""A small local stand-in for the app's hosted backend (Supabase auth, PostgREST
tables, one usage rpc, and the AI reply stream). The AI is a plain stand-in: it
streams a reply built from the request. Google sign-in is a plain stand-in: its
authorize page answers, nothing more.

Run:   python3 stubs/backend.py [--port N] [--db PATH]
  --port  0 (default) picks a free port; binds 127.0.0.1 only.
  --db    sqlite file, default ':memory:'.
The first stdout line is `LISTENING <port>`. Runs until killed.
STUB_TOKEN_DELAY_MS (default 40) is the pause between streamed tokens.
Python 3 standard library only.
"""
import argparse, base64, datetime, hashlib, hmac, json, os, re, secrets, sqlite3, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

TABLES = {"chats", "messages", "user_google_tokens", "user_tokens", "gmail_emails"}
RESERVED = {"select", "order", "limit", "offset", "columns", "on_conflict"}
JWT_SECRET = secrets.token_bytes(32)
TOKEN_DELAY = float(os.environ.get("STUB_TOKEN_DELAY_MS", "40")) / 1000.0
LOCK = threading.Lock()
DB = None
_last_ts = [datetime.datetime(1970, 1, 1, tzinfo=datetime.timezone.utc)]


def now_iso():
    """UTC time with microseconds, strictly increasing across calls."""
    with LOCK:
        t = datetime.datetime.now(datetime.timezone.utc)
        if t <= _last_ts[0]:
            t = _last_ts[0] + datetime.timedelta(microseconds=1)
        _last_ts[0] = t
    return t.strftime("%Y-%m-%dT%H:%M:%S.%fZ")


def db(sql, params=()):
    with LOCK:
        rows = DB.execute(sql, params).fetchall()
        DB.commit()
        return rows


def open_db(path):
    global DB
    DB = sqlite3.connect(path, check_same_thread=False)
    DB.executescript("""
      CREATE TABLE IF NOT EXISTS rows(tbl TEXT, id TEXT, doc TEXT);
      CREATE TABLE IF NOT EXISTS users(id TEXT PRIMARY KEY, email TEXT UNIQUE, password_hash TEXT,
        user_metadata TEXT, created_at TEXT, last_sign_in_at TEXT);
      CREATE TABLE IF NOT EXISTS tokens(token TEXT PRIMARY KEY, kind TEXT, user_id TEXT,
        expires_at INTEGER, revoked INTEGER DEFAULT 0);""")


# ---------------------------------------------------------------- auth helpers
def hash_password(pw, salt=None):
    salt = salt or secrets.token_hex(16)
    return salt + "$" + hashlib.pbkdf2_hmac("sha256", pw.encode(), bytes.fromhex(salt), 50000).hex()


def check_password(pw, stored):
    return hmac.compare_digest(hash_password(pw, stored.split("$")[0]), stored)


def b64url(data):
    return base64.urlsafe_b64encode(data).rstrip(b"=").decode()


def b64url_decode(s):
    return base64.urlsafe_b64decode(s + "=" * (-len(s) % 4))


def make_jwt(claims):
    signing = b64url(json.dumps({"alg": "HS256", "typ": "JWT"}).encode()) + "." + b64url(json.dumps(claims).encode())
    return signing + "." + b64url(hmac.new(JWT_SECRET, signing.encode(), hashlib.sha256).digest())


def user_from_access(auth_header):
    """Returns the users row for a valid, unexpired, unrevoked bearer token, else None."""
    if not auth_header or not auth_header.lower().startswith("bearer "):
        return None
    token = auth_header[7:].strip()
    try:
        head, payload, sig = token.split(".")
        want = b64url(hmac.new(JWT_SECRET, (head + "." + payload).encode(), hashlib.sha256).digest())
        if not hmac.compare_digest(want, sig):
            return None
        claims = json.loads(b64url_decode(payload))
        if int(claims.get("exp", 0)) <= time.time():
            return None
    except (ValueError, TypeError):
        return None
    if not db("SELECT 1 FROM tokens WHERE token=? AND kind='access' AND revoked=0", (token,)):
        return None
    rows = db("SELECT * FROM users WHERE id=?", (claims.get("sub"),))
    return rows[0] if rows else None


def user_json(u):
    uid, email, _, meta, created, last = u
    return {"id": uid, "aud": "authenticated", "role": "authenticated", "email": email,
            "email_confirmed_at": created, "confirmed_at": created, "last_sign_in_at": last,
            "app_metadata": {"provider": "email", "providers": ["email"]},
            "user_metadata": json.loads(meta), "identities": [], "created_at": created,
            "updated_at": last or created}


def new_session(uid):
    last = now_iso()
    db("UPDATE users SET last_sign_in_at=? WHERE id=?", (last, uid))
    u = db("SELECT * FROM users WHERE id=?", (uid,))[0]
    now = int(time.time())
    access = make_jwt({"sub": uid, "email": u[1], "role": "authenticated", "aud": "authenticated",
                       "iat": now, "exp": now + 3600, "session_id": str(uuid.uuid4())})
    refresh = secrets.token_urlsafe(24)
    db("INSERT INTO tokens VALUES (?, 'access', ?, ?, 0)", (access, uid, now + 3600))
    db("INSERT INTO tokens VALUES (?, 'refresh', ?, ?, 0)", (refresh, uid, now + 30 * 86400))
    return {"access_token": access, "token_type": "bearer", "expires_in": 3600, "expires_at": now + 3600,
            "refresh_token": refresh, "user": user_json(u)}


def auth_err(code, error_code, msg, grant=False):
    body = {"code": code, "error_code": error_code, "msg": msg}
    if grant:
        body.update(error="invalid_grant", error_description=msg)
    return code, body


# ---------------------------------------------------------------- table helpers
def parse_query(qs):
    """Query string -> list of (key, value), percent-decoded ('+' kept literal)."""
    pairs = []
    for part in qs.split("&"):
        if part:
            k, _, v = part.partition("=")
            pairs.append((unquote(k), unquote(v)))
    return pairs


def as_text(v):
    if isinstance(v, bool):
        return "true" if v else "false"
    if isinstance(v, (dict, list)):
        return json.dumps(v)
    return str(v)


def cmp_key(v):
    if isinstance(v, (int, float)):
        return (0, v, "")
    return (1, 0, as_text(v))


def equals(v, s):
    if v is None:
        return False
    if isinstance(v, (int, float)) and not isinstance(v, bool):
        try:
            return float(s) == v
        except ValueError:
            return False
    return as_text(v) == s


def compare(v, s):
    """-1/0/1 comparing stored v with filter string s (numbers numerically)."""
    if isinstance(v, (int, float)) and not isinstance(v, bool):
        try:
            s = float(s)
        except ValueError:
            v = as_text(v)
    else:
        v = as_text(v)
    return (v > s) - (v < s)


def matches(row, col, expr):
    op, _, val = expr.partition(".")
    v = row.get(col)
    if op == "eq":
        return equals(v, val)
    if op == "neq":
        return v is not None and not equals(v, val)
    if op == "is":
        return {"null": v is None, "true": v is True, "false": v is False}.get(val.lower(), False)
    if op in ("gt", "lt", "gte", "lte"):
        if v is None:
            return False
        c = compare(v, val)
        return {"gt": c > 0, "lt": c < 0, "gte": c >= 0, "lte": c <= 0}[op]
    if op in ("like", "ilike"):
        if v is None:
            return False
        pattern = "".join(".*" if ch in "*%" else re.escape(ch) for ch in val)
        return re.fullmatch(pattern, as_text(v), re.S | (re.I if op == "ilike" else 0)) is not None
    if op == "in":
        items = [i.strip().strip('"') for i in val.strip("()").split(",")] if val.strip("()") else []
        return any(equals(v, i) for i in items)
    return False


def load(tbl, filters):
    out = []
    for rowid, doc in db("SELECT rowid, doc FROM rows WHERE tbl=? ORDER BY rowid", (tbl,)):
        row = json.loads(doc)
        if all(matches(row, c, e) for c, e in filters):
            out.append((rowid, row))
    return out


def sort_rows(rows, order):
    for term in reversed([t for t in order.split(",") if t]):
        parts = term.split(".")
        col, desc = parts[0], "desc" in parts[1:]
        nulls_first = "nullsfirst" in parts[1:] or (desc and "nullslast" not in parts[1:])
        nulls = [r for r in rows if r.get(col) is None]
        rest = sorted((r for r in rows if r.get(col) is not None), key=lambda r: cmp_key(r[col]), reverse=desc)
        rows = nulls + rest if nulls_first else rest + nulls
    return rows


def usage(uid):
    def mine(tbl):
        return [r for _, r in load(tbl, []) if r.get("user_id") == uid]
    msgs = mine("messages")
    words = sum(len(str(m.get("content") or "").split()) for m in msgs if m.get("role") == "assistant")
    size = sum(len(str(m.get("content") or "").encode()) for m in msgs)
    return {"plan_slug": "spark", "in_grace_period": False,
            "usage": {"ai_tokens_used": words, "tool_calls_used": 0,
                      "connector_calls_used": len(mine("gmail_emails")), "memory_used": len(msgs),
                      "storage_used_mb": round(size / 1048576, 4)},
            "limits": {"daily_ai_tokens": 20000, "daily_tool_calls": 10, "daily_connector_calls": 5,
                       "memory_limit": 75, "storage_limit_mb": 20.0}}


# ---------------------------------------------------------------- HTTP
class BadBody(Exception):
    """Request body is not valid JSON (or not the JSON shape the route needs)."""


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):  # silent: nothing logged per request
        pass

    def read_body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n else b""

    def json_body(self, allow_list=False):
        try:
            body = json.loads(self.raw_body) if self.raw_body.strip() else {}
        except ValueError:
            raise BadBody()
        if not isinstance(body, dict) and not (allow_list and isinstance(body, list)):
            raise BadBody()
        return body

    def send(self, code, body=None, ctype="application/json"):
        data = b"" if body is None else body.encode() if isinstance(body, str) else json.dumps(body).encode()
        self.send_response(code)
        if code != 204:
            self.send_header("Content-Type", ctype + "; charset=utf-8")
            self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if data:
            self.wfile.write(data)

    def handle_any(self):
        self.raw_body = self.read_body()
        url = urlsplit(self.path)
        self.query = parse_query(url.query)
        path = url.path.rstrip("/")
        try:
            if path.startswith("/auth/v1/"):
                res = self.auth(path[len("/auth/v1/"):])
            elif path.startswith("/rest/v1/rpc/"):
                res = self.rpc(path[len("/rest/v1/rpc/"):])
            elif path.startswith("/rest/v1/"):
                res = self.rest(path[len("/rest/v1/"):])
            elif path == "/functions/v1/chat" and self.command == "POST":
                res = self.chat()
            else:
                res = (404, {"message": "Not found"})
        except BadBody:
            res = (400, {"code": 400, "error_code": "bad_json", "msg": "Could not parse request body as JSON"}
                   if path.startswith("/auth/") else {"error": "Invalid JSON body"}
                   if path.startswith("/functions/") else {"code": "PGRST102", "message": "Invalid body"})
        except (ValueError, TypeError) as e:
            res = (400, {"message": "Bad request: %s" % e})
        except Exception as e:  # keep the connection answered even on a stub bug
            res = (500, {"message": "Internal error: %r" % e})
        if res is not None:
            try:
                self.send(*res)
            except (BrokenPipeError, ConnectionResetError):  # the client went away
                pass

    do_GET = do_POST = do_PATCH = do_DELETE = handle_any

    # ---- /auth/v1
    def auth(self, route):
        q = dict(self.query)
        if route == "signup" and self.command == "POST":
            b = self.json_body()
            email, pw = str(b.get("email") or "").strip().lower(), b.get("password")
            if not email:
                return auth_err(400, "validation_failed", "To signup, please provide your email")
            if not isinstance(pw, str) or not pw:
                return auth_err(400, "validation_failed", "Signup requires a valid password")
            if len(pw) < 6:
                return auth_err(422, "weak_password", "Password should be at least 6 characters.")
            if db("SELECT 1 FROM users WHERE email=?", (email,)):
                return auth_err(422, "user_already_exists", "User already registered")
            uid, meta = str(uuid.uuid4()), b.get("data") if isinstance(b.get("data"), dict) else {}
            db("INSERT INTO users VALUES (?,?,?,?,?,NULL)", (uid, email, hash_password(pw), json.dumps(meta), now_iso()))
            return 200, new_session(uid)
        if route == "token" and self.command == "POST":
            b, grant = self.json_body(), q.get("grant_type")
            if grant == "password":
                rows = db("SELECT id, password_hash FROM users WHERE email=?", (str(b.get("email") or "").strip().lower(),))
                if not rows or not check_password(str(b.get("password") or ""), rows[0][1]):
                    return auth_err(400, "invalid_credentials", "Invalid login credentials", grant=True)
                return 200, new_session(rows[0][0])
            if grant == "refresh_token":
                rows = db("SELECT user_id FROM tokens WHERE token=? AND kind='refresh' AND revoked=0",
                          (str(b.get("refresh_token") or ""),))
                if not rows:
                    return auth_err(400, "refresh_token_not_found",
                                    "Invalid Refresh Token: Refresh Token Not Found", grant=True)
                db("UPDATE tokens SET revoked=1 WHERE token=?", (b["refresh_token"],))
                return 200, new_session(rows[0][0])
            return auth_err(400, "validation_failed", "unsupported_grant_type")
        if route == "user" and self.command == "GET":
            u = user_from_access(self.headers.get("Authorization"))
            return (200, user_json(u)) if u else auth_err(401, "bad_jwt", "invalid JWT")
        if route == "logout" and self.command == "POST":
            u = user_from_access(self.headers.get("Authorization"))
            if u:
                db("UPDATE tokens SET revoked=1 WHERE user_id=?", (u[0],))
            return 204, None
        if route == "authorize" and self.command == "GET":
            return 200, ("<!doctype html><html><body><h1>Google sign-in</h1><p>Google sign-in (provider="
                         + re.sub(r"[^\w-]", "", q.get("provider", "")) + ") is a stand-in here: "
                         "this local backend does not talk to Google.</p></body></html>"), "text/html"
        return 404, {"code": 404, "error_code": "not_found", "msg": "Not found"}

    # ---- /rest/v1
    def prefers_rows(self):
        return "return=representation" in (self.headers.get("Prefer") or "")

    def rows_response(self, code, rows):
        if "application/vnd.pgrst.object+json" in (self.headers.get("Accept") or ""):
            if len(rows) != 1:
                return 406, {"code": "PGRST116", "message": "JSON object requested, multiple (or no) rows returned",
                             "details": "The result contains %d rows" % len(rows)}
            return code, rows[0]
        return code, rows

    def rest(self, tbl):
        if tbl not in TABLES:
            return 404, {"code": "42P01", "message": 'relation "public.%s" does not exist' % tbl}
        filters = [(k, v) for k, v in self.query if k not in RESERVED]
        q = dict(self.query)
        if self.command == "GET":
            rows = sort_rows([r for _, r in load(tbl, filters)], q.get("order", ""))
            start = int(q.get("offset") or 0)
            rows = rows[start:start + int(q["limit"])] if q.get("limit") else rows[start:]
            return self.rows_response(200, rows)
        if self.command == "POST":
            b = self.json_body(allow_list=True)
            docs = b if isinstance(b, list) else [b]
            if not all(isinstance(d, dict) for d in docs):
                raise BadBody()
            for d in docs:
                if d.get("id") is None:
                    d["id"] = str(uuid.uuid4())
                if d.get("created_at") is None:
                    d["created_at"] = now_iso()
                if tbl == "chats":
                    for k, v in (("is_pinned", False), ("is_archived", False), ("updated_at", d["created_at"])):
                        if d.get(k) is None:
                            d[k] = v
            ids = [str(d["id"]) for d in docs]
            with LOCK:
                taken = any(DB.execute("SELECT 1 FROM rows WHERE tbl=? AND id=?", (tbl, i)).fetchone() for i in ids)
                if taken or len(set(ids)) != len(ids):
                    return 409, {"code": "23505", "message": "duplicate key value violates unique constraint"}
                DB.executemany("INSERT INTO rows VALUES (?,?,?)", [(tbl, str(d["id"]), json.dumps(d)) for d in docs])
                DB.commit()
            return self.rows_response(201, docs) if self.prefers_rows() else (201, None)
        if self.command == "PATCH":
            b = self.json_body()
            updated = []
            for rowid, row in load(tbl, filters):
                row.update(b)
                db("UPDATE rows SET id=?, doc=? WHERE rowid=?", (str(row.get("id")), json.dumps(row), rowid))
                updated.append(row)
            return self.rows_response(200, updated) if self.prefers_rows() else (204, None)
        if self.command == "DELETE":
            gone = load(tbl, filters)
            for rowid, _ in gone:
                db("DELETE FROM rows WHERE rowid=?", (rowid,))
            return self.rows_response(200, [r for _, r in gone]) if self.prefers_rows() else (204, None)
        return 405, {"message": "Method not allowed"}

    def rpc(self, name):
        if name != "get_usage_and_limits" or self.command not in ("POST", "GET"):
            return 404, {"code": "PGRST202", "message": "Could not find the function"}
        b = self.json_body() if self.command == "POST" else dict(self.query)
        return 200, usage(b.get("p_user_id"))

    # ---- /functions/v1/chat
    def chat(self):
        if not user_from_access(self.headers.get("Authorization")):
            return 401, {"error": "Unauthorized", "message": "Invalid or expired token"}
        b = self.json_body()
        if not isinstance(b.get("query"), str) or not b["query"]:
            return 400, {"error": "query is required"}
        history = b.get("history") if isinstance(b.get("history"), list) else []
        n = len(history)
        text = 'You said: "%s". I can see %d earlier %s in this chat. Web search was %s.' % (
            b["query"], n, "message" if n == 1 else "messages", "on" if b.get("web_search") else "off")
        if b.get("is_temporary"):
            text += " This is a temporary chat."
        self.close_connection = True
        try:
            self.send_response(200)
            self.send_header("Content-Type", "text/event-stream; charset=utf-8")
            self.send_header("Cache-Control", "no-cache")
            self.send_header("Connection", "close")
            self.end_headers()
            for tok in re.findall(r"\S+\s*", text):
                self.wfile.write(("data: " + json.dumps({"token": tok}, ensure_ascii=False) + "\n\n").encode())
                self.wfile.flush()
                time.sleep(TOKEN_DELAY)
            self.wfile.write(b"data: [DONE]\n\n")
            self.wfile.flush()
        except (BrokenPipeError, ConnectionResetError):
            pass
        return None


def main():
    ap = argparse.ArgumentParser(description="Local stand-in for the app's Supabase backend.")
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--db", default=":memory:")
    args = ap.parse_args()
    open_db(args.db)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("LISTENING %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
