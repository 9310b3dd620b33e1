"""Stand-in for the Ace gateway: the unified order (answers a pay URL for the order and amount sent).

Its answer is signed as the gateway signs it: MD5 of the key-sorted fields (values "0" left out)
plus "&key=" and the merchant key it holds, KEY, upper-cased.
"""
import hashlib, urllib.parse

PREFIX = "ace"
KEY = "ace-stub-key"


def handle(req):
    f = req.form
    if not f.get("out_trade_no") or not f.get("total_fee") or not f.get("sign"):
        return 200, {"return_code": "1", "return_msg": "out_trade_no, total_fee and sign required"}
    query = urllib.parse.urlencode({"out_trade_no": f["out_trade_no"], "total_fee": f["total_fee"]})
    data = {"return_code": "0", "out_trade_no": f["out_trade_no"],
            "mweb_url": "http://%s/ace/cashier?%s" % (req.headers.get("Host"), query)}
    text = "&".join("%s=%s" % (k, v) for k, v in sorted(data.items()) if v != "0")
    data["sign"] = hashlib.md5((text + "&key=" + KEY).encode()).hexdigest().upper()
    return 200, data
