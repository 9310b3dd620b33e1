# Stand-in (not the real thing) for a merchant's server that takes the pay-in and pay-out notices
# (MerchantPayDepositServiceImpl / MerchantPayWithdrawServiceImpl post JSON to the notifyUrl the merchant gave).
# Start: python3 stubs/merchant.py [port]   (default 8092, on 127.0.0.1; the program sends pay-out notices only to
#   public addresses, so here only pay-in notices reach it).
# POST /_admin/state {"keys":{"10001":"<secret of merchant_pay_info 10001>"}} tells it its secret keys;
# GET /_admin/records lists the notices kept. A notice is answered SUCCESS when its MD5 sign checks out, else FAIL.
import hashlib, json, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

KEYS, RECORDS = {}, []
IN_FIELDS = ["merId", "callbackTime", "seqId", "merSerial", "amount", "channelCode", "payType", "extParam", "status"]


def sign_of(n, secret):
    # the notice signs these fields sorted by name as k=v& (a missing one reads "null"), then key=<secret>, MD5 hex
    fields = IN_FIELDS + (["errorMsg"] if "errorMsg" in n else [])
    text = "".join("%s=%s&" % (k, "null" if n.get(k) is None else n[k]) for k in sorted(fields))
    return hashlib.md5((text + "key=" + secret).encode()).hexdigest()


class H(BaseHTTPRequestHandler):
    def answer(self, text):
        data = text.encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json" if text[:1] in "[{" else "text/plain")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer(json.dumps(RECORDS) if self.path == "/_admin/records" else "")

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if self.path == "/_admin/state":
            KEYS.update(json.loads(body).get("keys", {}))
            return self.answer(json.dumps({"keys": list(KEYS)}))
        n = json.loads(body or b"{}")
        secret = KEYS.get(str(n.get("merId")))
        good = secret is not None and n.get("sign") == sign_of(n, secret)
        RECORDS.append({"path": self.path, "notice": n, "signOk": good})
        self.answer("SUCCESS" if good else "FAIL")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8092
    ThreadingHTTPServer((os.environ.get("STUB_HOST", "127.0.0.1"), port), H).serve_forever()
