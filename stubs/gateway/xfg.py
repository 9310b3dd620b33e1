"""Stand-in for the XFG gateway: signed form posts for a deposit order (answers the pay URL) and a
payout (answers it accepted)."""
import urllib.parse

PREFIX = "xfg"


def handle(req):
    form = req.form
    if req.method == "GET":
        return 200, "cashier %s" % req.query, "text/plain"
    if not form.get("pid") or not form.get("sign") or not form.get("money"):
        return 400, {"code": 1, "msg": "pid, money and sign required"}
    if form.get("out_biz_no"):
        return 200, {"code": 0, "msg": "accepted", "out_biz_no": form["out_biz_no"], "biz_no": "XW" + form["out_biz_no"]}
    order = form.get("out_trade_no", "")
    query = urllib.parse.urlencode({"out_trade_no": order, "money": form["money"]})
    return 200, {"code": 0, "msg": "ok", "trade_no": "XT" + order,
                 "payurl": "http://%s/xfg/pay?%s" % (req.headers.get("Host"), query)}
