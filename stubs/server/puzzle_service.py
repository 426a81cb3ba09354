# Stand-in for the crossword's puzzle service (daily puzzle, store, device registration).
# It runs on this machine only (127.0.0.1), keeps its state in memory and serves the files in
# the data/ folder next to this script. Start: python3 stubs/server/puzzle_service.py [--port 18765] [--no-daily]
import argparse
import datetime
import json
import re
import struct
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

DATA = Path(__file__).resolve().parent / "data"

STATE = {"daily": True, "fail_devices": False}
DEVICES = {}
LOCK = threading.Lock()

# The store catalogue. "categories" says which lists an edition is in; it is not sent to the app.
EDITIONS = [
    {"id": "pagi", "title": "Seri Pagi", "author": {"id": "a1", "name": "Redaksi Asah Otak"},
     "type": "free", "total_download": 1520, "bonus_points": 50, "published_date": "02-05-2024",
     "rating": 4.5, "categories": ["newest", "featured", "free"],
     "description": "Dua belas teka-teki silang ringan untuk menemani pagi hari."},
    {"id": "senja", "title": "Seri Senja", "author": {"id": "a2", "name": "Tim Teka-Teki"},
     "type": "free", "total_download": 870, "bonus_points": 40, "published_date": "15-04-2024",
     "rating": 4.0, "categories": ["newest", "special", "free"],
     "description": "Dua belas teka-teki silang santai untuk sore hari."},
    {"id": "bintang", "title": "Seri Bintang", "author": {"id": "a1", "name": "Redaksi Asah Otak"},
     "type": "paid", "inapp": "net.melvitia.tts.edition.bintang", "total_download": 310,
     "bonus_points": 100, "published_date": "20-03-2024", "rating": 4.8,
     "categories": ["featured", "special", "paid"],
     "description": "Dua belas teka-teki silang pilihan dengan kata yang lebih menantang."},
]
SECTIONS = [("newest", "Terbaru", "horizontal_list"), ("free", "Gratis", "grid_list"),
            ("paid", "Berbayar", "horizontal_list")]
PARTICIPANTS = [("Sari", 95), ("Budi", 128), ("Wati", 171), ("Joko", 240)]
IMAGE_SIZES = {"cover": (120, 160), "shot": (160, 100), "avatar": (48, 48)}


def edition_json(ed, base):
    out = {"id": ed["id"], "title": ed["title"], "author": ed["author"],
           "cover": f"{base}/img/cover-{ed['id']}.png", "type": ed["type"],
           "total_puzzles": 12, "total_complete": 0, "total_download": ed["total_download"],
           "bonus_points": ed["bonus_points"], "published_date": ed["published_date"],
           "status": 1, "sample_url": f"{base}/v1/files/sample-{ed['id']}.puz"}
    if ed["type"] == "paid":
        out["inapp"] = ed["inapp"]
    return out


def png(name):
    """A solid-colour PNG; the colour comes from the name, the size from its prefix."""
    w, h = IMAGE_SIZES.get(name.split("-")[0], (64, 64))
    c = zlib.crc32(name.encode())
    rgb = bytes([64 + (c & 0x7F), 64 + ((c >> 8) & 0x7F), 64 + ((c >> 16) & 0x7F)])
    raw = (b"\0" + rgb * w) * h

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, status, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def error(self, status, message):
        self.send(status, {"error": message})

    def base(self):
        return "http://" + self.headers.get("Host", "%s:%d" % self.server.server_address[:2])

    def read_body(self):
        """Reads the whole request body up front, so a kept-alive connection stays in step."""
        length = int(self.headers.get("Content-Length") or 0)
        self._body = self.rfile.read(length) if length else b""

    def body(self):
        return self._body

    def json_body(self):
        try:
            data = json.loads(self.body() or b"null")
        except ValueError:
            return None
        return data if isinstance(data, dict) else None

    def send_file(self, name):
        path = DATA / name
        if not path.is_file():
            return self.error(404, "file not found")
        self.send(200, path.read_bytes(), "application/octet-stream")

    # --- routing ---
    def do_GET(self):
        self.read_body()
        url = urlsplit(self.path)
        path, query = url.path, parse_qs(url.query)
        if path == "/v1/games/today":
            return self.today()
        m = re.fullmatch(r"/v1/files/(daily|sample-[a-z0-9-]+)\.puz", path)
        if m:
            return self.send_file(m.group(1) + ".puz")
        if path == "/v1/devices":
            return self.devices("GET", query)
        m = re.fullmatch(r"/store/files/(edition-[a-z0-9-]+\.tts)", path)
        if m:
            return self.send_file(m.group(1))
        m = re.fullmatch(r"/img/([A-Za-z0-9_-]+)\.png", path)
        if m:
            return self.send(200, png(m.group(1)), "image/png")
        self.error(404, "not found")

    def do_POST(self):
        self.read_body()
        url = urlsplit(self.path)
        if url.path == "/v1/devices":
            return self.devices("POST", parse_qs(url.query))
        if url.path.startswith("/store/"):
            return self.store(url.path)
        self.error(404, "not found")

    def do_PUT(self):
        self.read_body()
        url = urlsplit(self.path)
        if url.path == "/v1/devices":
            return self.devices("PUT", parse_qs(url.query))
        if url.path == "/stand-in/control":
            return self.control()
        self.error(404, "not found")

    # --- /v1/ ---
    def today(self):
        if not self.headers.get("X-API-KEY"):
            return self.error(401, "missing X-API-KEY")
        now = datetime.datetime.now()
        if not STATE["daily"]:
            midnight = datetime.datetime.combine(now.date() + datetime.timedelta(days=1), datetime.time())
            return self.send(400, {"error": "no puzzle today",
                                   "available_in": int((midnight - now).total_seconds())})
        base = self.base()
        puzzle_id = "daily-" + now.strftime("%Y%m%d")
        self.send(200, {
            "_id": puzzle_id,
            # the field under which the app reads the day's puzzle id (it names the puzzle's file)
            "5541c79ec5a60dbe208b4567": puzzle_id,
            "date": now.strftime("%Y-%m-%d"),
            "title": "TTS Harian",
            "author": {"firstname": "Redaksi"},
            "participants": [{"name": n, "completed_on": s,
                              "avatar": f"{base}/img/avatar-{n.lower()}.png"} for n, s in PARTICIPANTS],
            "puzzle_url": f"{base}/v1/files/daily.puz",
        })

    def devices(self, method, query):
        device_id = (query.get("id") or [""])[0]
        if not device_id:
            return self.error(400, "missing id")
        if method == "GET":
            with LOCK:
                device = DEVICES.get(device_id)
            return self.send(200, device) if device is not None else self.error(404, "unknown device")
        body = self.json_body()
        if STATE["fail_devices"]:
            return self.error(500, "device service failed (stand-in switch)")
        if body is None:
            return self.error(400, "body must be a JSON object")
        with LOCK:
            DEVICES[device_id] = body
        self.send(201 if method == "POST" else 200, {"id": device_id, "device": body})

    # --- /store/ ---
    def store(self, path):
        form = {k: v[0] for k, v in parse_qs(self.body().decode("utf-8", "replace")).items()}
        if not form.get("applicationId") or not form.get("clientSecret"):
            return self.error(401, "applicationId and clientSecret are required")
        base = self.base()
        if path == "/store/editions/highlights":
            return self.send(200, [{"title_key": key, "title": title, "type": kind,
                                    "content": [edition_json(e, base) for e in EDITIONS if key in e["categories"]]}
                                   for key, title, kind in SECTIONS])
        if path == "/store/editions":
            key = form.get("key", "")
            return self.send(200, [edition_json(e, base) for e in EDITIONS if key in e["categories"]])
        if path not in ("/store/editions/detail", "/store/editions/download"):
            return self.error(404, "not found")
        ed = next((e for e in EDITIONS if e["id"] == form.get("id")), None)
        if ed is None:
            return self.error(404, "unknown edition")
        if path == "/store/editions/detail":
            detail = edition_json(ed, base)
            detail.update(description=ed["description"], language="Indonesia", rating=ed["rating"],
                          screenshots=[f"{base}/img/shot-{ed['id']}-{i}.png" for i in (1, 2, 3)])
            return self.send(200, detail)
        if ed["type"] != "free" and form.get("purchase") != ed.get("inapp"):
            return self.error(402, "payment required")
        self.send(200, {"edition": edition_json(ed, base),
                        "url": f"{base}/store/files/edition-{ed['id']}.tts"})

    # --- control for tests ---
    def control(self):
        body = self.json_body()
        if body is None or any(k not in STATE or not isinstance(v, bool) for k, v in body.items()):
            return self.error(400, 'expected {"daily": bool, "fail_devices": bool}')
        with LOCK:
            STATE.update(body)
            switches = dict(STATE)
        self.send(200, switches)


def main():
    parser = argparse.ArgumentParser(description="Stand-in puzzle service (local only).")
    parser.add_argument("--port", type=int, default=18765)
    parser.add_argument("--no-daily", action="store_true", help="start with no daily puzzle")
    args = parser.parse_args()
    STATE["daily"] = not args.no_daily
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"puzzle stand-in ready on http://127.0.0.1:{args.port} (daily={STATE['daily']})", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
