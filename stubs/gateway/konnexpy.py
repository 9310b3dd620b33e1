"""Stand-in for the Konnexpy gateway.

POST .../deposit opens a ticket (PENDING) and answers it with a pay URL; GET .../<anything>/<ticket>
answers the ticket's state. A ticket only changes when the job says so:
POST /konnexpy/_status/<ticket>?status=APPROVED (or DECLINED), as a payer would on the real site.
"""
PREFIX = "konnexpy"
TICKETS = {}


def handle(req):
    parts = req.path.strip("/").split("/")
    if len(parts) == 3 and parts[1] == "_status":
        if parts[2] not in TICKETS:
            return 404, {"error": "no such ticket"}
        TICKETS[parts[2]]["status"] = req.query.get("status", "APPROVED")
        return 200, TICKETS[parts[2]]
    if not (req.headers.get("Authorization") or "").startswith("Basic "):
        return 401, {"error": "Basic authorization required"}
    if req.method == "POST":
        body = req.json or {}
        if not body.get("reference") or not body.get("amount"):
            return 400, {"error": "reference and amount required"}
        ticket = "KX%06d" % (len(TICKETS) + 1)
        TICKETS[ticket] = {"ticket": ticket, "reference": body["reference"], "amount": body["amount"], "status": "PENDING"}
        return 200, {"ticket": ticket, "url": "http://%s/konnexpy/pay/%s" % (req.headers.get("Host"), ticket)}
    if parts[-1] in TICKETS:
        return 200, TICKETS[parts[-1]]
    return 404, {"error": "no such ticket"}
