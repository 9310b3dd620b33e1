"""Stand-in for the Rivo gateway: deposit orders (answers a pay URL) and payouts (echo the order)."""
import time

PREFIX = "rivo"


def handle(req):
    body = req.json or {}
    out_trade_no, amount = body.get("outTradeNo"), body.get("amount")
    if not out_trade_no or not amount or not body.get("sign"):
        return 400, {"code": 1, "msg": "outTradeNo, amount and sign required"}
    data = {"tradeNo": "RV%d" % (time.time() * 1000), "outTradeNo": out_trade_no, "amount": amount}
    if "withdraw" in req.path:
        data["status"] = 0
    else:
        data["payUrl"] = "http://%s/rivo/cashier?outTradeNo=%s&amount=%s" % (req.headers.get("Host"), out_trade_no, amount)
    return 200, {"code": 0, "msg": "ok", "data": data}
