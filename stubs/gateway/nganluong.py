"""Stand-in for the Nganluong gateway.

One URL: a form with `function` opens an order (pending, "01") and answers its checkout URL and
token as XML; a form with `token` and `checksum` (MD5 of token|merchant_password hash sent with the
order) answers the order as JSON. An order only changes when the job says so:
POST /nganluong/_status/<token>?status=00 (paid) or 02.
"""
import hashlib
import urllib.parse
from xml.sax.saxutils import escape

PREFIX = "nganluong"
ORDERS = {}
XML = ("<result><error_code>%s</error_code><token>%s</token><description>%s</description>"
       "<time_limit>30</time_limit><checkout_url>%s</checkout_url></result>")


def handle(req):
    parts = req.path.strip("/").split("/")
    f = req.form
    if len(parts) == 3 and parts[1] == "_status":
        if parts[2] not in ORDERS:
            return 404, {"error_code": "05"}
        ORDERS[parts[2]]["transaction_status"] = req.query.get("status", "00")
        return 200, ORDERS[parts[2]]
    if req.method == "GET":
        return 200, "<html>Nganluong checkout %s</html>" % req.query, "text/html"
    if f.get("function"):
        if not f.get("merchant_id") or not f.get("order_code") or not f.get("total_amount"):
            return 200, XML % ("99", "", "missing order fields", ""), "text/xml"
        token = "NL%06d" % (len(ORDERS) + 1)
        ORDERS[token] = {"token": token, "order_code": f["order_code"], "total_amount": int(float(f["total_amount"])),
                         "transaction_id": "T" + token, "transaction_status": "01", "password": f.get("merchant_password")}
        url = "http://%s/nganluong/checkout?%s" % (req.headers.get("Host"), urllib.parse.urlencode(
            {"token": token, "order_code": f["order_code"], "total_amount": f["total_amount"]}))
        return 200, XML % ("00", token, "ok", escape(url)), "text/xml"
    order = ORDERS.get(f.get("token"))
    if order is None:
        return 200, {"error_code": "05", "data": "token not found"}
    if hashlib.md5(("%s|%s" % (order["token"], order["password"])).encode()).hexdigest() != f.get("checksum"):
        return 200, {"error_code": "04", "data": "checksum mismatch"}
    return 200, dict((k, v) for k, v in order.items() if k != "password") | {"error_code": "00"}
