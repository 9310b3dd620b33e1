"""Stand-in for the UGate gateway.

Every call posts {body (JSON text), sign, timestamp}. A body with MerchantBuyOrderNo and money opens
a buy order (T_PAY_TODO) and answers its checkout path and domain; one with only MerchantBuyOrderNo
answers the order; one with MerchantSellOrderMoney opens a payout (T_MATCH_TODO); one with only
MerchantSellOrderNo answers the payout. Orders only change when the job says so:
POST /ugate/_status/<orderNo>?status=E_FINISH (or E_CANCEL ...).
"""
import json
import urllib.parse

PREFIX = "ugate"
ORDERS = {}


def handle(req):
    parts = req.path.strip("/").split("/")
    if len(parts) == 3 and parts[1] == "_status":
        order = ORDERS.get(parts[2])
        if order is None:
            return 404, {"code": 404, "msg": "no such order"}
        order["MerchantBuyOrderStatus" if "MerchantBuyOrderNo" in order else "MerchantSellOrderStatus"] = req.query.get("status", "E_FINISH")
        return 200, {"code": 200, "data": order}
    if req.method == "GET":
        return 200, "<html>UGate checkout %s</html>" % req.query, "text/html"
    outer = req.json or {}
    if not outer.get("sign") or not outer.get("timestamp"):
        return 200, {"code": 401, "msg": "sign and timestamp required"}
    body = json.loads(outer.get("body") or "{}")
    buy, sell = body.get("MerchantBuyOrderNo"), body.get("MerchantSellOrderNo")
    if buy and body.get("MerchantBuyOrderMoney"):
        ORDERS[buy] = {"MerchantBuyOrderNo": buy, "MerchantBuyOrderMoney": body["MerchantBuyOrderMoney"],
                       "MerchantBuyOrderStatus": "T_PAY_TODO"}
        query = urllib.parse.urlencode({"order": buy, "money": body["MerchantBuyOrderMoney"]})
        return 200, {"code": 200, "data": {"CheckOutUrl": "/ugate/checkout?" + query, "Domain": req.headers.get("Host")}}
    if sell and body.get("MerchantSellOrderMoney"):
        ORDERS[sell] = {"MerchantSellOrderNo": sell, "MerchantSellOrderMoney": body["MerchantSellOrderMoney"],
                        "MerchantSellOrderStatus": "T_MATCH_TODO"}
        return 200, {"code": 200, "data": ORDERS[sell]}
    if (buy or sell) in ORDERS:
        return 200, {"code": 200, "data": ORDERS[buy or sell]}
    return 200, {"code": 404, "msg": "no such order"}
