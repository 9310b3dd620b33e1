"""Stand-in for the Uenjoy gateway: GET .../timestamp answers the gateway clock the buy link is
signed at; GET .../buy is the customer's buy page."""
import time

PREFIX = "uenjoy"


def handle(req):
    if req.path.rstrip("/").endswith("timestamp"):
        return 200, {"code": 0, "data": int(time.time() * 1000)}
    return 200, "buy page %s" % req.query, "text/plain"
