"""Stand-in for the Kubo gateway: the auth call (answers a session token)."""
PREFIX = "kubo"


def handle(req):
    body = req.json or req.form or {}
    return 200, {"partnerId": body.get("partnerId"), "timestamp": body.get("timestamp"),
                 "result": {"token": "stub-token-%s" % body.get("timestamp", "")}}
