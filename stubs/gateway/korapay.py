"""Stand-in for the Korapay card gateway.

POST .../charges/card (Authorization, charge_data) opens a charge (processing, auth model PIN) and
answers its transaction_reference; POST .../authorize {transaction_reference, authorization} answers
the next step (pin -> OTP -> AVS -> CARD_ENROLL -> 3DS), or the charge's result once it is settled;
GET .../charges/<reference> answers a settled charge. The charge data is encrypted (AES-GCM, no
stdlib reader), so the job names the merchant reference when it settles a charge:
POST /korapay/_status/<transaction_reference>?status=success&reference=<ref>&amount=<amount>.
"""
PREFIX = "korapay"
CHARGES = {}
NEXT = {"pin": "OTP", "otp": "AVS", "avs": "CARD_ENROLL", "phone": "3DS"}


def handle(req):
    parts = req.path.strip("/").split("/")
    if len(parts) == 3 and parts[1] == "_status":
        if parts[2] not in CHARGES:
            return 404, {"status": False, "message": "charge not found"}
        CHARGES[parts[2]].update(status=req.query.get("status", "success"), reference=req.query.get("reference"),
                                 amount=float(req.query.get("amount", 0)))
        return 200, {"status": True, "data": CHARGES[parts[2]]}
    if req.method == "GET" and parts[-2] == "3ds":
        return 200, "<html>Korapay 3DS %s</html>" % parts[-1], "text/html"
    if not (req.headers.get("Authorization") or "").strip():
        return 401, {"status": False, "message": "authorization required"}
    body = req.json or {}
    if req.method == "GET":
        found = [c for c in CHARGES.values() if c.get("reference") == parts[-1]]
        return (200, {"status": True, "message": "ok", "data": found[0]}) if found else \
            (404, {"status": False, "message": "charge not found"})
    if parts[-1] == "authorize":
        charge = CHARGES.get(body.get("transaction_reference"))
        kind = list((body.get("authorization") or {}).keys())
        if charge is None or not kind:
            return 400, {"status": False, "message": "charge not found"}
        if charge["status"] != "processing":
            return 200, {"status": True, "message": "ok", "data": charge}
        charge["auth_model"] = NEXT[kind[0]]
        if charge["auth_model"] == "3DS":
            charge["redirect_url"] = "http://%s/korapay/3ds/%s" % (req.headers.get("Host"), charge["transaction_reference"])
        return 200, {"status": True, "message": "Authorization required", "data": charge}
    if not body.get("charge_data"):
        return 400, {"status": False, "message": "charge_data required"}
    ref = "KPY%06d" % (len(CHARGES) + 1)
    CHARGES[ref] = {"transaction_reference": ref, "status": "processing", "auth_model": "PIN"}
    return 200, {"status": True, "message": "Charge in progress", "data": dict(CHARGES[ref])}
