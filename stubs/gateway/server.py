"""Stand-in for the payment gateways (not a real gateway).

One HTTP server for the server-side calls the channel implementations make: order creation,
tokens, rate and status queries, payouts. Each channel has a module beside this file whose
`PREFIX` is the first path part the channel's property URLs point at (http://127.0.0.1:8091/<prefix>/...)
and whose `handle(req)` answers from the request in the shape that channel's code reads.
It never reports a payment by itself: a gateway's notice is posted to the channel's callback
route by whoever runs the job. Start: python3 stubs/gateway/server.py [port]  (default 8091)
"""
import importlib, json, os, sys, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
MODULES = {}
for name in sorted(os.listdir(HERE)):
    if name.endswith(".py") and name not in ("server.py", "common.py"):
        module = importlib.import_module(name[:-3])
        MODULES[module.PREFIX] = module
SEEN = []


class Request:
    def __init__(self, handler, body):
        parsed = urllib.parse.urlsplit(handler.path)
        self.method, self.path, self.headers, self.raw = handler.command, parsed.path, handler.headers, body
        self.query = dict(urllib.parse.parse_qsl(parsed.query))
        text = body.decode("utf-8", "replace")
        try:
            self.json = json.loads(text) if text.strip()[:1] in ("{", "[") else None
        except ValueError:
            self.json = None
        self.form = dict(urllib.parse.parse_qsl(text)) if self.json is None else {}


class Handler(BaseHTTPRequestHandler):
    def answer(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        req = Request(self, body)
        module = MODULES.get(req.path.strip("/").split("/")[0])
        SEEN.append({"method": req.method, "path": req.path, "query": req.query, "body": body.decode("utf-8", "replace")})
        if req.path == "/_admin/requests":
            result = (200, SEEN)
        elif module is None:
            result = (404, {"error": "no gateway module for " + req.path})
        else:
            result = module.handle(req)
        status, data = result[0], result[1]
        ctype = result[2] if len(result) > 2 else "application/json"
        out = data if isinstance(data, (bytes, str)) else json.dumps(data)
        out = out.encode("utf-8") if isinstance(out, str) else out
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    do_GET = do_POST = do_PUT = answer


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8091
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
