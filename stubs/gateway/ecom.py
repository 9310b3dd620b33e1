"""Stand-in for the Ecom gateway: the create-order call answers a bank account and a VietQR link."""
import urllib.parse

PREFIX = "ecom"


def handle(req):
    body = req.json or {}
    order, amount = body.get("transcode"), body.get("amount")
    if not order or not amount or not body.get("requestSignature"):
        return 200, {"responseCode": 400, "responseMessage": "transcode, amount and requestSignature required"}
    query = urllib.parse.urlencode({"transcode": order, "amount": amount})
    return 200, {"responseCode": 200, "responseMessage": "ok", "transcode": order, "bankCode": body.get("bankCode"),
                 "bankName": "Stand-in Bank", "bankAccountNo": "9000" + str(amount), "bankAccountName": "ECOM STAND-IN",
                 "requestAmount": str(amount), "viertQr": "http://%s/ecom/qr?%s" % (req.headers.get("Host"), query)}
