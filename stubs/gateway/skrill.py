"""Stand-in for the Skrill gateway.

POST (form, prepare_only) answers the session id of a payment, made from the order and amount it
was sent; GET .../app?sid= is the payment page. Payments are reported by the job, not here.
"""
PREFIX = "skrill"


def handle(req):
    if req.method == "GET":
        return 200, "<html>Skrill payment %s</html>" % req.query.get("sid", ""), "text/html"
    f = req.form
    if not f.get("pay_to_email") or not f.get("transaction_id") or not f.get("amount"):
        return 400, "pay_to_email, transaction_id and amount required", "text/plain"
    return 200, "%s-%s-%s" % (f["transaction_id"], f["amount"], f.get("currency", "")), "text/plain"
