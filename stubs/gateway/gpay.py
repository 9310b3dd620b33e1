"""Stand-in for the G pay gateway: deposit order creation (answers break_url)."""
import urllib.parse

PREFIX = "gpay"


def handle(req):
    body = req.form or req.json or {}
    order = body.get("company_order_num", "")
    query = urllib.parse.urlencode({"company_order_num": order, "amount": body.get("amount", "")})
    return 200, {"status": "1", "error_msg": "", "company_order_num": order, "mownecum_order_num": "G" + order,
                 "amount": body.get("amount", ""), "deposit_mode": body.get("deposit_mode", ""),
                 "break_url": "http://%s/gpay/pay?%s" % (req.headers.get("Host"), query)}
