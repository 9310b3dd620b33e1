"""Stand-in for the Vaultody gateway and for a chain's JSON-RPC node.

POST .../addresses (signed x-api-* headers, {data:{item:{label}}}) answers a deposit address made
from the label; POST .../transaction-requests/... answers a payout request id (created). POST
/vaultody/rpc is an Ethereum-style node (eth_getTransactionReceipt, eth_getBlockByNumber, eth_call
for decimals) that knows only the token transfers the job puts on chain:
POST /vaultody/_tx/<hash> {"to", "amount", "status": "success"|"failed", "timestamp"[, "decimals"]}.
"""
import hashlib
from decimal import Decimal

PREFIX = "vaultody"
TRANSFER = "0xddf252ad1be2c89b69c2b068fc378daa952ba7f163c4a11628f55a4df523b3ef"
TXS, REQUESTS = {}, []


def receipt(tx):
    to = "0x" + "0" * 24 + tx["to"][2:].lower()
    return {"status": "0x1" if tx["status"] == "success" else "0x0", "blockNumber": hex(tx["block"]),
            "logs": [{"address": "0x" + "c" * 40, "topics": [TRANSFER, "0x" + "0" * 64, to],
                      "data": hex(int(Decimal(str(tx["amount"])) * 10 ** tx.get("decimals", 6)))}]}


def rpc(body):
    method, params = body.get("method"), body.get("params") or []
    result = None
    if method == "eth_getTransactionReceipt":
        tx = TXS.get(params[0].lower())
        result = tx and receipt(tx)
    elif method == "eth_getBlockByNumber":
        found = [t for t in TXS.values() if hex(t["block"]) == params[0]]
        result = found and {"number": params[0], "timestamp": hex(int(found[0]["timestamp"]))}
    elif method == "eth_call":
        result = "0x%064x" % 6
    return 200, {"jsonrpc": "2.0", "id": body.get("id"), "result": result or None}


def handle(req):
    parts = req.path.strip("/").split("/")
    body = req.json or {}
    if len(parts) == 3 and parts[1] == "_tx":
        TXS[parts[2].lower()] = dict(body, block=1000 + len(TXS))
        return 200, {"ok": True}
    if parts[-1] == "rpc":
        return rpc(body)
    if req.method == "GET":
        return 200, "<html>Vaultody address page %s</html>" % req.query, "text/html"
    if not all(req.headers.get(h) for h in ("x-api-key", "x-api-sign", "x-api-timestamp", "x-api-passphrase")):
        return 401, {"error": {"message": "missing x-api headers"}}
    item = (body.get("data") or {}).get("item") or {}
    if "label" in item:
        return 200, {"data": {"item": {"label": item["label"], "address": "0x" + hashlib.sha1(item["label"].encode()).hexdigest()}}}
    if not item.get("recipientAddress") or not item.get("amount"):
        return 400, {"error": {"message": "recipientAddress and amount required"}}
    REQUESTS.append(item)
    return 201, {"data": {"item": dict(item, transactionRequestId="REQ%06d" % len(REQUESTS), transactionRequestStatus="created")}}
