#!/usr/bin/env python3
"""Stand-in for the railway and account server that the app talks to, which can't be had here.

It answers the paths the app's request classes call, in the wire format they parse: user/* in XML,
rail/* in JSON. Accounts, auth keys, restoration keys and session ids live while it runs; stations
and trains come from timetable.json beside it. The mail that would carry a restoration key is
printed on this console instead.

    python3 stubs/server.py [port]      (port 8642 by default, the app's server_url)
"""
import datetime
import json
import os
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse
from xml.sax.saxutils import escape, quoteattr

DATE = "%d-%m-%Y"
EXPIRATION = "%d-%m-%Y %H:%M:%S"

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "timetable.json")) as f:
    TIMETABLE = json.load(f)
STATIONS = {s["code"]: s for s in TIMETABLE["stations"]}
CARS = {}  # car id -> (train, class, car)
for train in TIMETABLE["trains"]:
    for cls in train["classes"]:
        for car in cls["cars"]:
            car["id"] = len(CARS) + 1
            CARS[car["id"]] = (train, cls, car)

accounts = {}      # e-mail -> {"email", "phone", "name", "password"}
auth_keys = {}     # auth key -> e-mail
restorations = {}  # restoration key -> (e-mail, expiration)


class Failure(Exception):
    def __init__(self, code, description):
        super().__init__(description)
        self.code = code
        self.description = description


# Seats: {coupe: {seat: type}}, types as in CarResponse.Car.SeatTypes; a booked seat's type is
# its free type plus 10.
TOP, BOTTOM, TOP_SIDE, BOTTOM_SIDE, MIDDLE = 1, 2, 3, 4, 5


def seat_map(cls, car):
    n, booked, coupes = car["coupes"], set(car.get("booked", [])), {}
    for c in range(1, n + 1):
        if cls["name"] == "first":
            seats = {2 * c - 1: BOTTOM, 2 * c: BOTTOM}
        elif cls["name"] in ("second", "third"):
            # Odd seats are the lower berths; third class adds the side berths, numbered from the
            # last coupe's up, after the coupes' seats.
            seats = {4 * c - 3 + i: BOTTOM if i % 2 == 0 else TOP for i in range(4)}
            if cls["name"] == "third":
                side = 4 * n + 2 * (n - c) + 1
                seats.update({side: BOTTOM_SIDE, side + 1: TOP_SIDE})
        else:
            k = car.get("per_coupe", 4)
            if cls["name"] != "reserved":
                k = min(k, 4)
            seats = {k * (c - 1) + i + 1: MIDDLE for i in range(k)}
        coupes[c] = {s: t + 10 if s in booked else t for s, t in seats.items()}
    return coupes


def free_seats(cars):
    count = {"all": 0, "lower": 0, "upper": 0, "side_lower": 0, "side_upper": 0}
    for cls, car in cars:
        for seats in seat_map(cls, car).values():
            for t in seats.values():
                if t < 10:
                    count["all"] += 1
                    key = {BOTTOM: "lower", TOP: "upper", BOTTOM_SIDE: "side_lower", TOP_SIDE: "side_upper"}.get(t)
                    if key:
                        count[key] += 1
    return count


def subclass(cls):
    return str(cls["subclass"]) if cls.get("subclass") else ""


def minutes(stop):
    hours, mins = stop[1].split(":")
    return stop[2] * 1440 + int(hours) * 60 + int(mins)


def station(code):
    try:
        return STATIONS[int(code)]
    except (KeyError, ValueError):
        raise Failure(10, "Unknown station: %s" % code)


def parse_date(text):
    try:
        return datetime.datetime.strptime(text, DATE).date()
    except ValueError:
        raise Failure(11, "The date must be given as dd-MM-yyyy")


def journey(train, start, end, date):
    """The train's stops at start and end, if it calls at both in that order and leaves start on
    the date."""
    codes = [stop[0] for stop in train["stops"]]
    if start not in codes or end not in codes or codes.index(start) >= codes.index(end):
        return None
    first, last = train["stops"][codes.index(start)], train["stops"][codes.index(end)]
    origin_day = date - datetime.timedelta(days=first[2])
    return (first, last) if origin_day.isoweekday() in train["days"] else None


def session(params):
    return {"id": params.get("session_id") or secrets.token_hex(8)}


def rail_station(p):
    name = p.get("name", "").strip().lower()
    if not name:
        raise Failure(14, "A part of the station name is needed")
    result, groups = [], set()
    for s in TIMETABLE["stations"]:
        group = s.get("group")
        if group and name in group.lower():
            if group not in groups:
                groups.add(group)
                members = [t for t in TIMETABLE["stations"] if t.get("group") == group]
                result.append({"name": group, "railroad": s["railroad"], "internal": s.get("internal", 1),
                               "substations": [{"code": t["code"], "name": t["name"]} for t in members]})
        elif name in s["name"].lower():
            result.append({"code": s["code"], "name": s["name"], "railroad": s["railroad"],
                           "internal": s.get("internal", 1)})
    return {"stations": result}


def rail_search(p):
    start, end = station(p.get("from"))["code"], station(p.get("to"))["code"]
    date = parse_date(p.get("date", ""))
    trains = []
    for train in TIMETABLE["trains"]:
        found = journey(train, start, end, date)
        if not found or not p.get("time_from", "00:00") <= found[0][1] <= p.get("time_to", "23:59"):
            continue
        trains.append({
            "number": train["number"],
            "train_departure_name": STATIONS[train["stops"][0][0]]["name"],
            "train_arrival_name": STATIONS[train["stops"][-1][0]]["name"],
            "departure_date": date.strftime(DATE),
            "departure_time": found[0][1],
            "travel_time": minutes(found[1]) - minutes(found[0]),
            "classes": [{"name": c["name"], "subclass": subclass(c),
                         "seats": {"all": free_seats([(c, car) for car in c["cars"]])["all"]}}
                        for c in train["classes"]],
        })
    return {"session": session(p), "trains": trains}


def rail_train(p):
    start, end = station(p.get("from")), station(p.get("to"))
    date = parse_date(p.get("date", ""))
    train = next((t for t in TIMETABLE["trains"] if t["number"] == p.get("train_number")), None)
    found = train and journey(train, start["code"], end["code"], date)
    if not found:
        raise Failure(12, "No train %s from %s to %s on %s" % (p.get("train_number"), start["name"],
                                                              end["name"], date.strftime(DATE)))
    origin, terminus = STATIONS[train["stops"][0][0]], STATIONS[train["stops"][-1][0]]
    return {"session": session(p), "train": {
        "number": train["number"],
        "train_departure_code": str(origin["code"]), "train_departure_name": origin["name"],
        "train_arrival_code": str(terminus["code"]), "train_arrival_name": terminus["name"],
        "passenger_departure_code": str(start["code"]), "passenger_departure_name": start["name"],
        "passenger_arrival_code": str(end["code"]), "passenger_arrival_name": end["name"],
        "travel_time": minutes(found[1]) - minutes(found[0]),
        "departure_time": found[0][1], "departure_date": date.strftime(DATE),
        "classes": [{"name": c["name"], "subclass": subclass(c), "cost": c["cost"],
                     "seats": free_seats([(c, car) for car in c["cars"]]),
                     "cars": [{"id": car["id"], "number": car["number"], "seats": free_seats([(c, car)])}
                              for car in c["cars"]]}
                    for c in train["classes"]],
    }}


def rail_car(p):
    try:
        _, cls, car = CARS[int(p.get("car_id", ""))]
    except (KeyError, ValueError):
        raise Failure(13, "Unknown car: %s" % p.get("car_id"))
    return {"session": session(p), "car": {
        "number": str(car["number"]),
        "class": {"name": cls["name"], "nutrition": car.get("nutrition", 0),
                  "not_firm_car": car.get("not_firm_car", 0)},
        "subclass": cls.get("subclass", 0),
        "seats": {str(c): {str(s): t for s, t in seats.items()} for c, seats in seat_map(cls, car).items()},
    }}


def required(p, *names):
    for name in names:
        if not p.get(name):
            raise Failure(1, "The %s is required" % name.replace("_", " "))


def new_auth_key(email):
    key = secrets.token_hex(16)
    auth_keys[key] = email
    return key


def card(account, with_password):
    fields = ["email", "phone", "name"] + (["password"] if with_password else [])
    return "<card>%s</card>" % "".join("<%s>%s</%s>" % (f, escape(account[f]), f) for f in fields)


def user_signup(p):
    required(p, "email", "phone", "name")
    if p["email"] in accounts:
        raise Failure(2, "The e-mail %s is already registered" % p["email"])
    account = {"email": p["email"], "phone": p["phone"], "name": p["name"], "password": secrets.token_urlsafe(6)}
    accounts[p["email"]] = account
    return "<auth_key>%s</auth_key>%s" % (new_auth_key(p["email"]), card(account, True))


def account_of(email):
    if email not in accounts:
        raise Failure(3, "Unknown e-mail: %s" % email)
    return accounts[email]


def user_signin(p):
    required(p, "email", "password")
    account = account_of(p["email"])
    if account["password"] != p["password"]:
        raise Failure(4, "Wrong password")
    return "<auth_key>%s</auth_key>%s" % (new_auth_key(p["email"]), card(account, False))


def user_password(p):
    if p.get("auth_key") not in auth_keys:
        raise Failure(5, "Please log in first")
    required(p, "password", "new_password")
    account = accounts[auth_keys[p["auth_key"]]]
    if account["password"] != p["password"]:
        raise Failure(4, "Wrong password")
    account["password"] = p["new_password"]
    return '<password changed="true"/>'


def user_remind(p):
    required(p, "email")
    account_of(p["email"])
    key = secrets.token_hex(4)
    expiration = datetime.datetime.now().replace(microsecond=0) + datetime.timedelta(hours=1)
    restorations[key] = (p["email"], expiration)
    print("Mail to %s from %s: restoration key %s, valid until %s"
          % (p["email"], p.get("from", ""), key, expiration.strftime(EXPIRATION)), flush=True)
    return "<reminder email=%s expiration=%s/>" % (quoteattr(p["email"]), quoteattr(expiration.strftime(EXPIRATION)))


def user_restore(p):
    required(p, "restoration_key", "password")
    if p["restoration_key"] not in restorations:
        raise Failure(6, "Unknown restoration key")
    email, expiration = restorations.pop(p["restoration_key"])
    if expiration < datetime.datetime.now():
        raise Failure(7, "The restoration key has expired")
    accounts[email]["password"] = p["password"]
    return '<password changed="true"/>'


RAIL = {"rail/station.json": rail_station, "rail/search.json": rail_search,
        "rail/train.json": rail_train, "rail/car.json": rail_car}
USER = {"user/signup": user_signup, "user/signin": user_signin, "user/password": user_password,
        "user/remind": user_remind, "user/restore": user_restore}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        path = url.path.strip("/")
        params = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        started = datetime.datetime.now()
        if path in RAIL:
            try:
                body, code, description = RAIL[path](params), 0, ""
            except Failure as e:
                body, code, description = {}, e.code, e.description
            body["result"] = {"code": code, "description": description}
            self.reply(json.dumps({"response": body}), "application/json")
        elif path in USER:
            try:
                body, code, description = USER[path](params), 0, ""
            except Failure as e:
                body, code, description = "", e.code, e.description
            seconds = (datetime.datetime.now() - started).total_seconds()
            self.reply('<response><result code="%d" description=%s execution_time="%.3f"/>%s</response>'
                       % (code, quoteattr(description), seconds, body), "text/xml")
        else:
            self.send_error(404)

    def reply(self, text, content_type):
        data = text.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", content_type + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8642
    server = ThreadingHTTPServer(("localhost", port), Handler)
    print("Stand-in server listening on http://localhost:%d/" % port, flush=True)
    server.serve_forever()
