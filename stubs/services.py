# Stand-in (not the real thing) for the services behind the Feign clients: IB-SERVICE, ACTIVITY-SERVICE,
# CUSTOM-SERVICE, FILE-SERVICE, FOLLOW-SERVICE, KYC-SERVICE, all on one port.
# Start: python3 stubs/services.py [port]   (default 8090; uploads go under $STUB_UPLOAD_DIR, default /tmp/stub-files)
# State lives in memory: POST /_admin/state {"closed":[{"login":5001,"function":"2"},{"id":9,"function":"2"},
#   {"customId":7,"function":"6","service":"CUSTOM"}], "accounts":{"5001":{"customId":7,"balance":100,...}},
#   "exceptional":[{"login":5001,...}]} ("service" ACTIVITY or CUSTOM limits a closed entry to that service);
#   GET /_admin/records lists what was sent to the add/update/upload routes.
import json, os, sys, uuid
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

STATE = {"closed": [], "accounts": {}, "exceptional": []}
RECORDS = []
UPLOAD = os.environ.get("STUB_UPLOAD_DIR", "/tmp/stub-files")


def ok(data=None):
    return {"code": 200, "msg": "success", "data": data}


def num(v):
    return None if v is None else str(v)


def closed(service, checks):
    # checks: (key, value, function); refused when a held entry names the same key, value and function
    for c in STATE["closed"]:
        if c.get("service", service) != service:
            continue
        for key, value, function in checks:
            if num(c.get(key)) == num(value) and value is not None and str(c.get("function")) == str(function):
                return {"code": 500, "msg": "function_closed", "data": None}
    return ok()


def login_checks(b):
    if isinstance(b, list):
        return [("login", e.get("login"), e.get("closeFunction")) for e in b]
    logins = b.get("logins") if "logins" in b else [b.get("login")]
    checks = [("login", l, b.get("closeFunction")) for l in logins or []]
    return checks + [("customId", b.get("customId"), b.get("closeFunction"))]


def accounts_of(b):
    cid = b.get("cId", b.get("cid"))
    return [dict(a, login=a.get("login", int(l))) for l, a in STATE["accounts"].items()
            if (b.get("customId") is None or num(a.get("customId")) == num(b.get("customId")))
            and (cid is None or num(a.get("cId")) == num(cid))]


def keep(path, body):
    RECORDS.append({"path": path, "body": body})
    return ok()


def upload(h, middle):
    msg = BytesParser().parsebytes(b"Content-Type: " + h.headers["Content-Type"].encode() + b"\r\n\r\n" + h.body)
    for part in msg.get_payload():
        if part.get_param("name", header="content-disposition") == "file":
            folder = os.path.join(UPLOAD, os.path.basename(middle))
            os.makedirs(folder, exist_ok=True)
            name = uuid.uuid4().hex + "_" + os.path.basename(part.get_filename() or "file")
            with open(os.path.join(folder, name), "wb") as f:
                f.write(part.get_payload(decode=True))
            RECORDS.append({"path": h.path, "file": os.path.join(folder, name)})
            return "/" + os.path.basename(middle) + "/" + name
    return None


def route(h, p, b):
    A, C = "/custom/activity/pay/validated/", "/custom/login/pay/validated/"
    if p == "/custom/service/account/get/logins":
        return {num(e.get("login")): STATE["accounts"][num(e.get("login"))] for e in b if num(e.get("login")) in STATE["accounts"]}
    if p == "/custom/service/account/list":
        rows = accounts_of(b)
        keys = ("balance", "equity", "credit", "floating")
        return dict(ok(rows), report={k: sum(float(r.get(k) or 0) for r in rows) for k in keys})
    if p == "/custom/service/account/dropdown":
        return ok(accounts_of(b))
    if p == "/pay/service/agent/belong/change/batch/add":
        return ok([keep(p, e) for e in b])
    if p == "/pay/service/ib/validated/closeFunction":
        return closed("IB", [("id", b.get("id"), b.get("closeFunction"))])
    if p.startswith(A):
        return closed("ACTIVITY", login_checks(b))
    if p.startswith(C):
        return closed("CUSTOM", login_checks(b))
    if p == "/custom/activity/exceptional/manager/pay/search/list":
        logins = [num(l) for l in (b.get("logins") or [b.get("login")])]
        return ok([e for e in STATE["exceptional"] if b.get("login") is None and not b.get("logins") or num(e.get("login")) in logins])
    if p.startswith("/common/base/upload/"):
        return upload(h, p[len("/common/base/upload/"):])
    if p == "/kyc/verify/createApplicant":
        keep(p, b)
        RECORDS[-1]["applicantId"] = uuid.uuid4().hex
        return RECORDS[-1]["applicantId"]
    if p == "/kyc/verify/getWebsdkLink":
        ids = [r["applicantId"] for r in RECORDS if "applicantId" in r and num(r["body"].get("customId")) == num(b.get("customId"))]
        return ok(dict(b, applicantId=(ids or [None])[-1], url="http://%s/kyc/websdk/%s" % (h.headers["Host"], (ids or [""])[-1])))
    if p in ("/pay/service/agent/belong/change/add", "/follow/wallet/pay/update", "/kyc/verify/uploadImage") \
            or p.startswith("/custom/activity/") and p.endswith("/give/pay/add"):
        return keep(p, b)
    return ...


class H(BaseHTTPRequestHandler):
    def answer(self, code, obj):
        text = isinstance(obj, str)
        data = (obj if text else json.dumps(obj)).encode()
        self.send_response(code)
        self.send_header("Content-Type", "text/plain;charset=UTF-8" if text else "application/json;charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path == "/_admin/records":
            return self.answer(200, RECORDS)
        if self.path == "/_admin/state":
            return self.answer(200, STATE)
        self.answer(404, {"code": 404, "msg": "not_found", "data": None})

    def do_POST(self):
        self.body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        p = self.path.split("?")[0]
        if p == "/_admin/state":
            STATE.update(json.loads(self.body or b"{}"))
            return self.answer(200, ok(STATE))
        multipart = "multipart/" in (self.headers.get("Content-Type") or "")
        b = {} if multipart or not self.body else json.loads(self.body)
        res = route(self, p, b)
        if res is ...:
            return self.answer(404, {"code": 404, "msg": "not_found", "data": None})
        if res is None:
            return self.answer(400, {"code": 400, "msg": "no file", "data": None})
        self.answer(200, res)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8090
    ThreadingHTTPServer((os.environ.get("STUB_HOST", "127.0.0.1"), port), H).serve_forever()
