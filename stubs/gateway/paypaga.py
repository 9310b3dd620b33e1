"""Stand-in for the PayPaga gateway.

POST .../token answers an access token; POST .../payment (Bearer) opens the order (PENDING) and
answers its payment URL; GET .../query?orderNo= answers the order. An order only changes when the
job says so: POST /paypaga/_status/<orderNo>?status=PAID (or FAILED).
"""
PREFIX = "paypaga"
ORDERS = {}


def handle(req):
    parts = req.path.strip("/").split("/")
    if len(parts) == 3 and parts[1] == "_status":
        if parts[2] not in ORDERS:
            return 404, {"error": "no such order"}
        ORDERS[parts[2]]["status"] = req.query.get("status", "PAID")
        return 200, ORDERS[parts[2]]
    if "token" in req.path:
        if not req.form.get("client_id") or not req.form.get("client_secret"):
            return 401, {"error": "invalid_client"}
        return 200, {"access_token": "stub-token-" + req.form["client_id"], "token_type": "Bearer"}
    if not (req.headers.get("Authorization") or "").startswith("Bearer "):
        return 401, {"error": "Bearer token required"}
    if req.method == "POST":
        body = req.json or {}
        order = body.get("orderNo")
        if not order or not body.get("amount"):
            return 400, {"error": "orderNo and amount required"}
        ORDERS[order] = {"orderNo": order, "transactionId": "PG%06d" % (len(ORDERS) + 1),
                         "amount": body["amount"], "status": "PENDING"}
        url = "http://%s/paypaga/pay/%s?amount=%s" % (req.headers.get("Host"), order, body["amount"])
        return 200, dict(ORDERS[order], paymentUrl=url)
    order = req.query.get("orderNo")
    if order in ORDERS:
        return 200, ORDERS[order]
    return 404, {"error": "no such order"}
