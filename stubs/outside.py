# Stand-in (not the real thing) for the outside system that the user_system_config rows address for transfers
# to another system (FinanceTransferSystemServiceImpl): POST /transfer_account (account list), /transfer_deposit,
# /transfer_deposit_callback. Each checks the HMAC-SHA256 sign the way the program computes it (fields sorted
# by name as k=v joined by &, a null one written empty, lower-case hex) with the shared secret of its config
# row, and refuses a bad one.
# Start: python3 stubs/outside.py [port] [secret]   (default 8093; secret default $STUB_OUTSIDE_SECRET or the seed's)
# State: POST /_admin/state {"accounts":[{"cId":1,"email":"a@b.c","login":9001,"platform":"MT5","currency":"USD"}]};
# GET /_admin/records lists the transfers kept. Sign helper for calling the program: outside.py sign SECRET k=v ...
import hashlib, hmac, json, os, sys
from decimal import Decimal, ROUND_HALF_UP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

STATE, RECORDS = {"accounts": []}, []
SECRET = os.environ.get("STUB_OUTSIDE_SECRET", "outside-shared-secret")
SIGNED = {"transfer_account": ["cId", "email"],
          "transfer_deposit": ["cId", "serial", "amount", "withdrawLogin", "withdrawPlatform", "depositLogin"],
          "transfer_deposit_callback": ["cId", "serial", "amount", "withdrawLogin", "depositLogin", "depositPlatform"]}


def sign(fields, secret):
    text = "&".join("%s=%s" % (k, "" if v is None else v) for k, v in sorted(fields.items()))
    return hmac.new(secret.encode(), text.encode(), hashlib.sha256).hexdigest()


def text_of(k, v):
    if k == "amount" and v is not None:  # the program signs the amount rounded half-up to a whole number
        return str(Decimal(str(v)).quantize(Decimal(1), ROUND_HALF_UP))
    return None if v is None else str(v)


def handle(code, b):
    if b.get("sign") != sign({k: text_of(k, b.get(k)) for k in SIGNED[code]}, SECRET):
        return {"code": 500, "msg": "signature error", "data": None}
    if code == "transfer_account":
        mine = [a for a in STATE["accounts"] if str(a.get("cId")) == str(b.get("cId")) and a.get("email") == b.get("email")]
        return {"code": 200, "msg": "success", "data": {"transferType": 1 if mine else 0, "accountList": mine}}
    if code == "transfer_deposit" and not any(str(a.get("login")) == str(b.get("depositLogin")) for a in STATE["accounts"]):
        return {"code": 500, "msg": "login error", "data": None}
    RECORDS.append({"code": code, "body": b})
    return {"code": 200, "msg": "success", "data": None}


class H(BaseHTTPRequestHandler):
    def answer(self, code, obj):
        data = json.dumps(obj, default=str).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json;charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer(200, RECORDS if self.path == "/_admin/records" else STATE)

    def do_POST(self):
        b = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}", parse_float=Decimal)
        code = self.path.strip("/").split("?")[0]
        if code == "_admin/state":
            STATE.update(b)
            return self.answer(200, STATE)
        self.answer(200, handle(code, b)) if code in SIGNED else self.answer(404, {"code": 404, "msg": "not_found"})


if __name__ == "__main__":
    if sys.argv[1:2] == ["sign"]:
        print(sign(dict(a.split("=", 1) for a in sys.argv[3:]), sys.argv[2]))
        sys.exit()
    SECRET = sys.argv[2] if len(sys.argv) > 2 else SECRET
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8093
    ThreadingHTTPServer((os.environ.get("STUB_HOST", "127.0.0.1"), port), H).serve_forever()
