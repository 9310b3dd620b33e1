"""Stand-in for the Huabo gateway.

The pay order (form) opens an order (status "1", paying) and answers its pay URL; the query (form)
answers the order named by mchOrderNo. An order only changes when the job says so:
POST /huabo/_status/<mchOrderNo>?status=2 (paid) or 3 (done), before it posts the signed notice.
"""
import urllib.parse

PREFIX = "huabo"
ORDERS = {}


def handle(req):
    parts = req.path.strip("/").split("/")
    if len(parts) == 3 and parts[1] == "_status":
        if parts[2] not in ORDERS:
            return 404, {"retCode": "FAIL", "retMsg": "no such order"}
        ORDERS[parts[2]]["status"] = req.query.get("status", "2")
        return 200, dict(ORDERS[parts[2]], retCode="SUCCESS")
    f = req.form
    no = f.get("mchOrderNo")
    if not no or not f.get("sign"):
        return 200, {"retCode": "FAIL", "retMsg": "mchOrderNo and sign required"}
    if parts[-1] == "query":
        return 200, dict(ORDERS[no], retCode="SUCCESS") if no in ORDERS else {"retCode": "FAIL", "retMsg": "no such order"}
    if not f.get("amount"):
        return 200, {"retCode": "FAIL", "retMsg": "amount required"}
    ORDERS[no] = {"mchOrderNo": no, "payOrderId": "HB" + no, "amount": f["amount"], "status": "1"}
    query = urllib.parse.urlencode({"mchOrderNo": no, "amount": f["amount"]})
    return 200, dict(ORDERS[no], retCode="SUCCESS", payParams={"payUrl": "http://%s/huabo/cashier?%s" % (req.headers.get("Host"), query)})
