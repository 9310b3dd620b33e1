# Stand-in (not the real thing) for the CRM service that settles a deposit or withdrawal on the trading
# platform and then answers on the queue the program named on the row (finance_deposit / finance_withdraw
# callback_mq, e.g. MERCHANT_PAY_REQUEST_TYPE_IN / _OUT): it reads the row by serial and sends it, as JSON
# with camelCase names, to that queue of the program's embedded broker through its STOMP connector.
# Run: python3 stubs/settle.py <serial> [--stomp 127.0.0.1:61613] [--database test]
#   (the database is read with the mariadb client on 127.0.0.1 as root; values go in as statement parameters)
import argparse, json, socket, subprocess, sys


def query(database, sql, *params):
    # a prepared statement: each value is bound with USING from a hex literal, never spliced into the SQL
    script = "SET @q = CONVERT(X'%s' USING utf8mb4);" % sql.encode().hex()
    script += "".join("SET @p%d = CONVERT(X'%s' USING utf8mb4);" % (i, str(v).encode().hex()) for i, v in enumerate(params))
    script += "PREPARE s FROM @q; EXECUTE s%s;" % ((" USING " + ", ".join("@p%d" % i for i in range(len(params)))) if params else "")
    out = subprocess.run(["mariadb", "-h", "127.0.0.1", "-u", "root", "--batch", "--raw", "--skip-column-names", "-e", script, database],
                         check=True, capture_output=True, text=True).stdout
    return [line for line in out.split("\n") if line]


def camel(column):
    head, *rest = column.split("_")
    return head + "".join(p[:1].upper() + p[1:] for p in rest)


def row(database, serial):
    for table in ("finance_deposit", "finance_withdraw"):
        columns = query(database, "SELECT column_name FROM information_schema.columns WHERE table_schema = DATABASE() AND table_name = ? "
                                  "ORDER BY ordinal_position", table)
        pairs = ", ".join("'%s', `%s`" % (camel(c), c) for c in columns)
        found = query(database, "SELECT JSON_OBJECT(%s) FROM %s WHERE serial = ?" % (pairs, table), serial)
        if found:
            return json.loads(found[0])
    return None


def frame(command, headers, body=""):
    return (command + "\n" + "".join("%s:%s\n" % h for h in headers.items()) + "\n" + body + "\0").encode()


def read_frame(sock):
    data = b""
    while b"\0" not in data:
        chunk = sock.recv(4096)
        if not chunk:
            break
        data += chunk
    return data.split(b"\0")[0].decode().lstrip("\n")


def send(stomp, queue, text):
    host, port = stomp.split(":")
    with socket.create_connection((host, int(port)), timeout=10) as sock:
        sock.sendall(frame("CONNECT", {"accept-version": "1.2", "host": "localhost"}))
        if not read_frame(sock).startswith("CONNECTED"):
            raise SystemExit("the broker refused the connection")
        # no content-length: the broker hands the body on as a text message, as the listeners read it
        sock.sendall(frame("SEND", {"destination": "/queue/" + queue, "receipt": "sent"}, text))
        answer = read_frame(sock)
        if not answer.startswith("RECEIPT"):
            raise SystemExit("the broker did not take the message: " + answer)
        sock.sendall(frame("DISCONNECT", {}))


if __name__ == "__main__":
    args = argparse.ArgumentParser()
    args.add_argument("serial")
    args.add_argument("--stomp", default="127.0.0.1:61613")
    args.add_argument("--database", default="test")
    a = args.parse_args()
    found = row(a.database, a.serial)
    if found is None:
        sys.exit("no deposit or withdrawal with serial " + a.serial)
    if not found.get("callbackMq"):
        sys.exit("the program named no queue on " + a.serial)
    send(a.stomp, found["callbackMq"], json.dumps(found, ensure_ascii=False))
    print("sent %s to %s" % (a.serial, found["callbackMq"]))
