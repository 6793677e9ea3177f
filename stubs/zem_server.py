#!/usr/bin/env python3
"""Stand-in for the operator's zem server and SIP server (neither can be had here).

zem (UDP): decrypts the dialer's request "<link><operator>~<user>~<password>~ " (XOR with the
shared key), looks the account up and replies Base64 of
<zem><balance/><sipip/><ivr/><header/><footer/></zem>, or <zem><error>..</error></zem>.
SIP (UDP): answers REGISTER (200 OK for a known user, else 403 Forbidden), INVITE (200 OK)
and BYE (200 OK), charging the caller's balance per ended call. No media.
Accounts come from a file: operator,user,password,balance,ivr,header,footer per line.
"""
import argparse, base64, csv, socket, threading
from decimal import Decimal
from xml.sax.saxutils import escape

p = argparse.ArgumentParser()
p.add_argument("--host", default="127.0.0.1")
p.add_argument("--zem-port", type=int, default=19090)
p.add_argument("--sip-port", type=int, default=15060)
p.add_argument("--key", default="obmkey")
p.add_argument("--charge", default="0.25", help="charged per ended call")
p.add_argument("--accounts", default=__file__.rsplit("/", 1)[0] + "/accounts.csv")
a = p.parse_args()
accounts = [dict(zip(("operator", "user", "password", "balance", "ivr", "header", "footer"), r))
            for r in csv.reader(open(a.accounts)) if r]
lock = threading.Lock()


def xor(text):
    return "".join(chr(ord(c) ^ ord(a.key[i % len(a.key)])) for i, c in enumerate(text))


def zem_reply(request):
    fields = xor(request).split("~")
    reply = "<error>INCORRECT OPERATOR CODE</error>"
    for acc in accounts:
        if len(fields) > 3 and fields[0].endswith(acc["operator"]):
            if (fields[1], fields[2]) != (acc["user"], acc["password"]):
                reply = "<error>WRONG USER OR PASSWORD</error>"
                continue
            reply = "".join("<%s>%s</%s>" % (t, escape(v), t) for t, v in (
                ("balance", acc["balance"]), ("sipip", a.host), ("ivr", acc["ivr"]),
                ("header", acc["header"]), ("footer", acc["footer"])))
            break
    return base64.b64encode(("<zem>%s</zem>" % reply).encode())


def sip_reply(msg):
    lines = msg.split("\r\n")
    method = lines[0].split(" ")[0]
    caller = next((l.split("sip:")[1].split("@")[0] for l in lines if l.startswith("From:")), "")
    acc = next((x for x in accounts if x["user"] == caller), None)
    status = "200 OK" if acc else "403 Forbidden"
    if acc and method == "BYE":
        with lock:
            acc["balance"] = str(Decimal(acc["balance"]) - Decimal(a.charge))
    heads = [l for l in lines[1:] if l.split(":")[0] in ("From", "To", "Call-ID", "CSeq")]
    return ("\r\n".join(["SIP/2.0 " + status] + heads + ["Content-Length: 0", "", ""])).encode()


def serve(port, answer):
    s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    s.bind((a.host, port))
    while True:
        data, peer = s.recvfrom(4096)
        s.sendto(answer(data.decode("utf-8", "replace")), peer)


threading.Thread(target=serve, args=(a.sip_port, sip_reply), daemon=True).start()
print("zem on %s:%d, sip on %s:%d" % (a.host, a.zem_port, a.host, a.sip_port), flush=True)
serve(a.zem_port, zem_reply)
