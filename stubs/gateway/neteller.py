"""Stand-in for the Neteller payment hub: payment handles (answer the redirect link) and the
payment the program makes for a handle it was told is PAYABLE (answered COMPLETED)."""
import urllib.parse

PREFIX = "neteller"


def handle(req):
    body = req.json or {}
    ref = body.get("merchantRefNum", "")
    if body.get("paymentHandleToken"):
        return 200, {"id": "PAY" + ref, "merchantRefNum": ref, "amount": body.get("amount"),
                     "currencyCode": body.get("currencyCode"), "status": "COMPLETED"}
    query = urllib.parse.urlencode({"merchantRefNum": ref, "amount": body.get("amount", "")})
    return 200, {"id": "PH" + ref, "merchantRefNum": ref, "paymentHandleToken": "TOKEN" + ref,
                 "amount": body.get("amount"), "currencyCode": body.get("currencyCode"), "status": "INITIATED",
                 "links": [{"rel": "redirect_payment",
                            "href": "http://%s/neteller/pay?%s" % (req.headers.get("Host"), query)}]}
