"""Stand-in for the ClickPay gateway: the order call answers code "200" and the pay URL."""
import urllib.parse

PREFIX = "click"


def handle(req):
    body = req.json or {}
    order, money = body.get("apiOrderNo"), body.get("money")
    if not order or not money or not body.get("signature"):
        return 200, {"code": "400", "msg": "apiOrderNo, money and signature required"}
    query = urllib.parse.urlencode({"apiOrderNo": order, "money": money})
    return 200, {"code": "200", "msg": "ok", "apiOrderNo": order, "OrderID": "CK" + order,
                 "payUrl": "http://%s/click/cashier?%s" % (req.headers.get("Host"), query)}
