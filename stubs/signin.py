# Stand-in (not the real thing) for the sign-in service: writes a customer, agent, manager or sales session into
# Redis the way the web layer reads it (key = Access-Token, value = JSON of InfoEntity) and prints the Access-Token;
# with --feign it also writes a back-office Feign-Token entry (value = that Access-Token as plain text) and prints it.
# Run: python3 stubs/signin.py custom --custom-id 7 --cid 100007 --email a@x.io [--feign]
#      python3 stubs/signin.py agent --custom-id 7 --cid 100007 --ib-id 3 --ib-cid 200003
#      python3 stubs/signin.py manager --ib-id 1 --email boss@localhost --feign        python3 stubs/signin.py sales --ib-id 4 --stamp 1,3 --feign
# Redis: $REDIS_HOST / $REDIS_PORT (default 127.0.0.1:6379), spoken to in RESP over a socket.
import argparse, json, os, socket, uuid

PREFIX = {"custom": "PREFIX_CUSTOM", "agent": "PREFIX_CUSTOM", "manager": "PREFIX_MANAGER", "sales": "PREFIX_SALE"}


def redis_set(key, value, ttl_ms):
    parts = [b"SET", key.encode(), value.encode(), b"PX", str(ttl_ms).encode()]
    cmd = b"*%d\r\n" % len(parts) + b"".join(b"$%d\r\n%s\r\n" % (len(p), p) for p in parts)
    with socket.create_connection((os.environ.get("REDIS_HOST", "127.0.0.1"), int(os.environ.get("REDIS_PORT", "6379")))) as s:
        s.sendall(cmd)
        reply = s.recv(512)
    if not reply.startswith(b"+OK"):
        raise SystemExit("redis: " + reply.decode(errors="replace").strip())


def session(a):
    info = {"prefix": PREFIX[a.role], "firstName": a.first_name, "lastName": a.last_name}
    if a.role in ("custom", "agent"):
        info["customInfo"] = {"id": a.custom_id, "cId": a.cid, "status": a.status, "email": a.email,
                              "phone": a.phone, "country": a.country, "state": a.state}
    if a.role in ("agent", "sales", "manager"):
        # a manager's back-office user: the channel routes mail their codes to its email
        info["ibInfo"] = {"id": a.ib_id, "cId": a.ib_cid, "email": a.ib_email or a.email, "stamp": a.stamp}
    return info


if __name__ == "__main__":
    p = argparse.ArgumentParser(description="write a sign-in session into Redis")
    p.add_argument("role", choices=PREFIX)
    for name in ("custom-id", "cid", "ib-id", "ib-cid"):
        p.add_argument("--" + name, type=int)
    for name in ("email", "phone", "country", "state", "ib-email", "stamp", "first-name", "last-name", "token"):
        p.add_argument("--" + name)
    p.add_argument("--status", type=int, default=1, help="customer status, 1 = approved")
    p.add_argument("--ttl", type=int, default=3600000, help="milliseconds")
    p.add_argument("--feign", action="store_true", help="also write a Feign-Token naming the session")
    a = p.parse_args()
    token = a.token or uuid.uuid4().hex
    redis_set(token, json.dumps(session(a)), a.ttl)
    print(token)
    if a.feign:
        feign = uuid.uuid4().hex
        redis_set(feign, token, a.ttl)
        print(feign)
