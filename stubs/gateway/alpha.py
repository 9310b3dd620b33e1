"""Stand-in for the Alpha crypto processing gateway: currency pair rates and deposit addresses."""
PREFIX = "alpha"


def handle(req):
    body = req.json or {}
    if "foreign_id" in body:
        return 200, {"data": {"id": "A" + body["foreign_id"], "currency": body.get("currency"),
                              "address": "stub-address-" + body["foreign_id"], "foreign_id": body["foreign_id"]}}
    return 200, {"data": [{"currency_from": {"currency": body.get("currency_from")},
                           "currency_to": {"currency": body.get("currency_to")},
                           "rate_from": "1", "rate_to": "1"}]}
