#!/usr/bin/env python3
"""Replacement for the app's backend: a real in-memory server (Python 3, standard library only).

It stores what the app sends (accounts, cars released with their bids and deposits, say posts,
comments, praise, flowers, follows, footprints, system messages, money and its log, reports,
uploaded files) and answers every request code the app uses from that state; cities, car brands
and models come from data.json beside this file.  It also stands in for the WeChat OAuth server
(https://api.weixin.qq.com/sns/..., reached by CONNECT under the certificate in --dir) and serves
uploads, brand logos and avatars back at the URLs it hands out.

Every API call is POST .../index.php/Api/Index/Index with form fields `code` and `json` (and files);
the reply is always {"resCode", "resMsg", "resData"}.  Requests may be proxy-style (absolute URL).

    python3 stubs/server.py --port P --dir D [--watch-pid PID]
"""
import argparse, hashlib, json, mimetypes, os, re, secrets, ssl, struct, sys, threading, time, traceback, zlib
from collections import Counter
from decimal import Decimal, InvalidOperation, ROUND_HALF_UP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, parse_qsl, urlsplit

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8'))
FILES = 'http://files.example'   # host of the URLs handed out for uploads, logos and avatars
PAGE = 10                        # rows per page of every list
LOCK = threading.RLock()
CTX = None                       # TLS context for CONNECT, from --dir
CITIES = DATA['cities']
PROV = {p['id']: p['name'] for p in DATA['provinces']}
BRANDS = {b['brands_id']: b for b in DATA['brands']}
MODELS = {m[0]: (m[1], b['brands_id']) for b in DATA['brands'] for m in b['models']}

# ---- state (ids are strings; dicts keep insertion order, so reversed() is newest first) ----
USERS, CARS, BIDS, POSTS, COMMENTS, FLOWERS, MSGS, LOGS, REPORTS, UPLOADS = ({} for _ in range(10))
PRAISES, FOLLOWS = {}, {}        # (user, post) -> time ; (follower, followed) -> time
HOLDS = {}                       # (car, user) -> deposit held, in cents
FOOT = {}                        # user -> [car ids], latest first
SEQ = Counter()

class Fail(Exception):
    """A refusal: resCode `code` (default "0") with `msg` as resMsg."""
    def __init__(self, msg, code='0', data=''):
        super().__init__(msg)
        self.msg, self.code, self.data = msg, code, data

def nid(kind):
    SEQ[kind] += 1
    return str(SEQ[kind])

def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')

def yuan(c):
    return '%.2f' % (c / 100)

def cents(v, msg='请输入正确的金额', zero=False):
    try:
        d = Decimal(str(v).strip() or 'x')
    except InvalidOperation:
        raise Fail(msg)
    if not d.is_finite() or d < 0 or (d == 0 and not zero):
        raise Fail(msg)
    return int((d * 100).to_integral_value(ROUND_HALF_UP))

def count(v, msg):
    try:
        n = int(str(v).strip())
    except ValueError:
        raise Fail(msg)
    if n <= 0:
        raise Fail(msg)
    return n

def arg(j, *names):
    """The first of names present in the request json, as stripped text ('' when none)."""
    for n in names:
        if j.get(n) is not None:
            return str(j[n]).strip()
    return ''

def page(rows, j, empty_ok=False):
    """One page of rows; an empty page is resCode "0" unless the caller needs "1" and []."""
    try:
        p = max(int(arg(j, 'page') or 0), 0)
    except ValueError:
        p = 0
    rows = rows[p * PAGE:(p + 1) * PAGE]
    if not rows and not empty_ok:
        raise Fail('暂时没有更多数据', data=[])
    return rows

def url(p):
    return p if not p or p.startswith(('http://', 'https://')) else FILES + ('' if p.startswith('/') else '/') + p

def user(j, *names):
    u = USERS.get(arg(j, *(names or ('userId',))))
    if u is None:
        raise Fail('用户不存在,请重新登录')
    return u

def city_name(*ids):
    for i in ids:
        for c in CITIES:
            if c['areaid'] == i:
                return c['diqu']
    return next((PROV[i] for i in ids if i in PROV), '')

def log(u, info, kind, rec, price=0, number='', other=None, flower_id=''):
    """Asset log row. kind "1" in / "2" out; rec_type 1 flower trade, 2/4 flowers from/to a user, 3/5 money in/out."""
    i = nid('log')
    LOGS[i] = dict(id=i, user_id=u['id'], icon=(other or u)['icon'], info=info, type=kind, price=yuan(price),
                   rec_type=rec, flower_id=flower_id, number=str(number), add_time=now())

def pay(u, c, info):
    if u['money'] < c:
        raise Fail('余额不足')
    u['money'] -= c
    log(u, info, '2', '5', c)

def earn(u, c, info):
    u['money'] += c
    log(u, info, '1', '3', c)

def release(car_id, uid, info):
    amount = HOLDS.pop((car_id, uid), 0)
    if amount and uid in USERS:
        earn(USERS[uid], amount, info)

def notify(uid, car, content, kind):
    i = nid('msg')
    MSGS[i] = dict(id=i, user=uid, content=content, add_time=now(), type=kind, read='2', bidding_id=car['id'])

def account(u):
    return {k: u[k] for k in ('id', 'username', 'icon', 'token', 'phone', 'sex', 'area', 'openid')}

# ---- cars ----
def bids_of(c, states=(0,)):
    """Bids on car c with status in states (0 active, 1 accepted, 2 refused), highest first."""
    return sorted((b for b in BIDS.values() if b['car'] == c['id'] and b['status'] in states),
                  key=lambda b: (-b['price'], int(b['id'])))

def top(c):
    return next(iter(bids_of(c)), None)

def price_of(c):
    if c['state'] == '2':
        return c['deal_price']
    t = top(c)
    return t['price'] if t else 0

def car_row(c):
    t = top(c)
    return dict(id=c['id'], title=c['title'], model=c['model'], car_name=c['model'], img=c['img'],
                reg_time=c['reg_time'], cre_date=c['cre_date'], road_haul=c['road_haul'],
                deposit=yuan(c['deposit']), presell_price=yuan(c['presell']), current_price=yuan(price_of(c)),
                state=c['state'], status='1' if c['confirmed'] else '0', is_yes=int(c['state'] == '2'),
                offer='1' if t or c['state'] == '2' else '0', is_offer='1' if t else '0',
                area=city_name(c['area_id'], c['province_id']))

def car(j):
    c = CARS.get(arg(j, 'BId', 'bId'))
    if c is None:
        raise Fail('该车辆不存在')
    return c

def own_car(j, state=None):
    u, c = user(j), car(j)
    if c['user'] != u['id']:
        raise Fail('这不是您发布的车辆')
    if state and c['state'] != state:
        raise Fail('该车辆当前状态不能进行此操作')
    return u, c

def top_checked(j, c):
    """The highest bid, if it is the one the seller saw (order_Id and price); else resCode 1023."""
    t = top(c)
    try:
        same = t is not None and arg(j, 'order_Id') == t['id'] and cents(arg(j, 'price')) == t['price']
    except Fail:
        same = False
    if not same:
        raise Fail('存在更高的价格,请刷新', code='1023')
    return t

# ---- say post rows ----
def post_row(p, viewer=''):
    a = USERS[p['user']]
    return dict(id=p['id'], user_id=a['id'], username=a['username'], icon=a['icon'], title=p['title'],
                blank=p['blank'], image=next((i['img'] for i in p['issue'] if i['img']), ''),
                issue=json.dumps(p['issue'], ensure_ascii=False),
                com_num=str(sum(c['post'] == p['id'] for c in COMMENTS.values())),
                praise_num=str(sum(k[1] == p['id'] for k in PRAISES)),
                flower_num=str(sum(f['num'] for f in FLOWERS.values() if f['post'] == p['id'])),
                send_status=int(any(f['post'] == p['id'] and f['user'] == viewer for f in FLOWERS.values())),
                att_status=int((viewer, a['id']) in FOLLOWS), pv=str(p['pv']), cream='1', top_display='1',
                add_time=p['add_time'])

def post(j):
    p = POSTS.get(arg(j, 'talk_id', 'talkId'))
    if p is None:
        raise Fail('该说说已删除')
    return p

# ---- uploads ----
def store(fl):
    name, ctype, data = fl
    ext = re.sub(r'[^\w.]', '', os.path.splitext(name)[1].lower())[:8] or mimetypes.guess_extension(ctype or '') or '.bin'
    key = 'u%s%s' % (nid('upload'), ext)
    UPLOADS[key] = (data, mimetypes.guess_type(key)[0] or ctype or 'application/octet-stream')
    return '/upload/' + key

def issue(form):
    """content[i]/img[i] pairs of a release (img: a path from 1058, or a file)."""
    imgs = [url(store(v) if isinstance(v, tuple) else v) for v in form.indexed('img')]
    texts = [v if isinstance(v, str) else '' for v in form.indexed('content')]
    return [dict(img=imgs[i] if i < len(imgs) else '', content=texts[i] if i < len(texts) else '')
            for i in range(max(len(imgs), len(texts)))]

API = {}

def api(code):
    def reg(fn):
        API[code] = fn
        return fn
    return reg

# ---- reference data ----
@api('1002')
def city_id(j, f):
    name = arg(j, 'name').rstrip('市')
    c = next((c for c in CITIES if name and c['diqu'].rstrip('市') == name), None)
    if c is None:
        raise Fail('未找到该城市')
    return dict(id=c['areaid'], pid=c['pid'], name=c['diqu'])

@api('1067')
def city_list(j, f):
    out = {}
    for c in sorted(CITIES, key=lambda c: c['first']):
        out.setdefault(c['first'], []).append({k: c[k] for k in ('diqu', 'pid', 'areaid', 'first')})
    return out

@api('1048')
def brand_list(j, f):
    return [dict(id=b['brands_id'], first_num=b['first_num'], brands=b['brands'], brands_id=b['brands_id'],
                 brands_logo='%s/logo/%s.png' % (FILES, b['brands_id']))
            for b in sorted(DATA['brands'], key=lambda b: b['first_num'])]

@api('1028')
def model_list(j, f):
    b = BRANDS.get(arg(j, 'brands_id'))
    if b is None:
        raise Fail('未找到该品牌')
    return [dict(id=m[0], type=m[1], type_id=m[0], brands_id=b['brands_id']) for m in b['models']]

# ---- accounts ----
@api('1071')
def login(j, f):
    oid, union = arg(j, 'openId'), arg(j, 'unionid')
    if not oid:
        raise Fail('登录失败')
    found = [u for u in USERS.values() if u['openid'] == oid or (union and u['unionid'] == union)]
    if len(found) > 1:      # this WeChat signs in one account and is bound (1080) to another
        raise Fail('登录失败')
    u = found[0] if found else None
    if u is None:           # openid: the WeChat bound by 1080 (withdrawals); a sign-in binds none
        i, new = nid('user'), DATA['new_user']
        u = USERS[i] = dict(id=i, openid='', unionid=union, username=arg(j, 'name'), icon=arg(j, 'icon'),
                            sex=arg(j, 'sex'), area=arg(j, 'area'), phone='', token=secrets.token_hex(16),
                            money=cents(new['money'], zero=True), flower=int(new['flower']), add_time=now())
    u['device_num'] = arg(j, 'device_num')
    return account(u)

@api('1063')
def chat_token(j, f):
    u = user(j, 'id')
    return 'rong-%s-%s' % (u['id'], u['token'][:8])

@api('1080')
def bind_wechat(j, f):
    u, oid = user(j), arg(j, 'openId')
    if not oid:
        raise Fail('绑定失败')
    if any(o['openid'] == oid and o is not u for o in USERS.values()):
        raise Fail('该微信已绑定其他账号')
    u['openid'], u['unionid'] = oid, arg(j, 'unionid') or u['unionid']
    return ''

@api('1014')
def profile(j, f):
    u = user(j)
    return dict(account(u), flower=str(u['flower']), balance=yuan(u['money']))

@api('1015')
def profile_save(j, f):
    u = user(j)
    for k in ('username', 'sex', 'phone', 'area'):
        if arg(j, k):
            u[k] = arg(j, k)
    img = (f.text('img') or '').strip() or arg(j, 'img')
    if img:
        u['icon'] = url(img)
    return {k: u[k] for k in ('id', 'username', 'icon', 'sex', 'phone', 'area')}

@api('1058')
def upload(j, f):
    fl = f.file('img')
    if not fl or not fl[2]:
        raise Fail('没有收到图片')
    return store(fl)

# ---- money and flowers ----
@api('1070')
def balance(j, f):
    u = user(j)
    return dict(balance=yuan(u['money']), openid=u['openid'], flower=str(u['flower']))

@api('1090')
def top_up(j, f):
    u = user(j)
    earn(u, cents(arg(j, 'money'), '请输入充值数量'), '充值')
    return yuan(u['money'])

def withdraw(u, money):
    amount = cents(money, '请输入数额')
    if u['money'] < amount:
        raise Fail('余额不足')
    u['money'] -= amount
    log(u, '提现到微信', '2', '5', amount)
    return yuan(u['money'])

@api('1091')
def withdrawal(j, f):
    return withdraw(user(j), arg(j, 'money'))

@api('1018')
def buy_flowers(j, f):
    u, n = user(j), count(arg(j, 'num'), '请输入充值数量')
    cost = n * cents(DATA['flower_price'])
    if u['money'] < cost:
        raise Fail('余额不足')
    u['money'] -= cost
    u['flower'] += n
    log(u, '购买鲜花%d朵' % n, '2', '1', cost, n)
    return dict(flower=str(u['flower']), balance=yuan(u['money']))

@api('1081')
def sell_flowers(j, f):
    u, n = user(j), count(arg(j, 'num'), '请输入兑换数量')
    if u['flower'] < n:
        raise Fail('鲜花数量不足')
    gain = n * cents(DATA['flower_exchange'])
    u['flower'] -= n
    u['money'] += gain
    log(u, '兑换鲜花%d朵' % n, '1', '1', gain, n)
    return dict(flower=str(u['flower']), balance=yuan(u['money']))

@api('1016')
def asset_log(j, f):
    uid = user(j)['id']
    return page([r for r in reversed(LOGS.values()) if r['user_id'] == uid], j)

# ---- cars: release, lists, detail ----
@api('1022')
def release_car(j, f):
    u, title, brand = user(j), arg(j, 'title'), BRANDS.get(arg(j, 'brandId'))
    if not title:
        raise Fail('请填写标题')
    if brand is None:
        raise Fail('请选择车型')
    model = MODELS.get(arg(j, 'demioId'), ('', ''))[0]
    presell = cents(arg(j, 'presell_price'), '请填写保底价')
    deposit = cents(arg(j, 'deposit') or '0', '保证金有误', zero=True)
    kind, voice = arg(j, 'type') or '2', f.file('voice')
    if kind == '1' and not (voice and voice[2]):
        raise Fail('请录制关于爱车的信息')
    items = issue(f)
    if deposit:
        pay(u, deposit, '发布竞价保证金:' + title)
    i = nid('car')
    CARS[i] = dict(id=i, user=u['id'], title=title, brand=brand['brands_id'], demio=arg(j, 'demioId'),
                   model=(brand['brands'] + ' ' + model).strip(), type=kind, explain=arg(j, 'explain'),
                   voice=url(store(voice)) if kind == '1' else '', issue=items,
                   img=next((x['img'] for x in items if x['img']), ''), reg_time=arg(j, 'reg_time'),
                   cre_date=arg(j, 'cre_date'), road_haul=arg(j, 'road_haul'), presell=presell, deposit=deposit,
                   area_id=arg(j, 'areaId'), province_id=arg(j, 'provice_id', 'province_id'), state='1',
                   buyer='', deal_bid='', deal_price=0, confirmed=False, add_time=now())
    if deposit:
        HOLDS[(i, u['id'])] = deposit
    return i

def mileage(c):
    try:
        return float(c['road_haul'])
    except ValueError:
        return float('inf')

@api('1025')
def car_list(j, f):
    state, city, brand, demio = arg(j, 'state') or '1', arg(j, 'cityId'), arg(j, 'brandId'), arg(j, 'demioId')
    rows = [c for c in reversed(CARS.values()) if c['state'] == state
            and (city in ('', '0') or city in (c['area_id'], c['province_id']))
            and (brand in ('', '0') or c['brand'] == brand) and (demio in ('', '0') or c['demio'] == demio)]
    order = arg(j, 'order')
    if order == '2':
        rows.sort(key=price_of)
    elif order == '3':
        rows.sort(key=lambda c: c['reg_time'], reverse=True)
    elif order == '4':
        rows.sort(key=mileage)
    return page([car_row(c) for c in rows], j)

@api('1054')
def car_search(j, f):
    key = arg(j, 'key').lower()
    return page([car_row(c) for c in reversed(CARS.values()) if c['state'] in ('1', '2')
                 and key in (c['title'] + ' ' + c['model'] + ' ' + c['explain']).lower()], j)

@api('1026')
def car_detail(j, f):
    c, viewer = car(j), USERS.get(arg(j, 'userId'))
    o = USERS[c['user']]
    if viewer:
        trail = FOOT.setdefault(viewer['id'], [])
        if c['id'] in trail:
            trail.remove(c['id'])
        trail.insert(0, c['id'])
    return dict(car_row(c), user_id=o['id'], username=o['username'], icon=o['icon'], phone=o['phone'],
                buyer_id=c['buyer'], is_owner=int(viewer is o), type=c['type'], voice=c['voice'],
                explain=c['explain'], issue=json.dumps(c['issue'], ensure_ascii=False))

@api('1033')
def my_cars(j, f):
    uid = user(j)['id']
    return page([car_row(c) for c in reversed(CARS.values()) if c['user'] == uid], j)

@api('1035')
def asset_cars(j, f):
    u, which = user(j), arg(j, 'boolean')
    uid = u['id']
    pick = {'1': lambda c: c['user'] == uid and c['state'] == '1',
            '2': lambda c: c['state'] == '2' and uid in (c['user'], c['buyer']),
            '3': lambda c: c['user'] == uid and c['state'] in ('3', '4')}.get(which, lambda c: False)
    rows = [car_row(c) for c in reversed(CARS.values()) if pick(c)]
    return dict(userInfo=dict(id=uid, username=u['username'], icon=u['icon'], flower=str(u['flower']),
                              balance=yuan(u['money'])), Auction=page(rows, j, empty_ok=True))

@api('1038')
def take_down(j, f):
    u, c = own_car(j, '1')
    if top(c):
        raise Fail('已有买家出价,不能下架')
    c['state'] = '4'
    return ''

@api('1057')
def put_up(j, f):
    u, c = own_car(j, '4')
    c['state'] = '1'
    return ''

@api('1056')
def delete_car(j, f):
    u, c = own_car(j)
    if c['state'] in ('1', '2'):
        raise Fail('竞拍中或已成交的车辆不能删除')
    for car_id, uid in [k for k in HOLDS if k[0] == c['id']]:
        release(car_id, uid, '退还保证金:' + c['title'])
    for b in [b for b in BIDS.values() if b['car'] == c['id']]:
        del BIDS[b['id']]
    for trail in FOOT.values():
        if c['id'] in trail:
            trail.remove(c['id'])
    del CARS[c['id']]
    return ''

# ---- bids and orders ----
@api('1032')
def bid_view(j, f):
    c, vid = car(j), arg(j, 'userId', 'user_id')
    t = top(c)
    info = dict(car_row(c), is_owner=int(vid == c['user']), export='1' if (c['id'], vid) in HOLDS else '0')
    return dict(info=info, order_id=t['id'] if t else '',
                bidding=[dict(id=b['id'], user_id=b['user'], username=USERS[b['user']]['username'],
                              icon=USERS[b['user']]['icon'], price=yuan(b['price']), add_time=b['add_time'])
                         for b in bids_of(c, (0, 1))])

@api('1020')
def place_bid(j, f):
    u, c = user(j), car(j)
    if c['state'] != '1':
        raise Fail('该车辆已不在竞拍中')
    if c['user'] == u['id']:
        raise Fail('不能给自己的车辆出价')
    price = cents(arg(j, 'price'), '您还没有出价')
    if price > 9999999999:
        raise Fail('您出价大于系统限额')
    t = top(c)
    if t and price <= t['price']:
        raise Fail('存在更高的价格,请刷新')
    if c['deposit'] and (c['id'], u['id']) not in HOLDS:
        pay(u, c['deposit'], '竞价保证金:' + c['title'])
        HOLDS[(c['id'], u['id'])] = c['deposit']
    i = nid('bid')
    BIDS[i] = dict(id=i, car=c['id'], user=u['id'], price=price, status=0, add_time=now())
    notify(c['user'], c, '您发布的《%s》收到新的出价%s元' % (c['title'], yuan(price)), '1')
    if t and t['user'] != u['id']:
        notify(t['user'], c, '您对《%s》的出价已被超过,当前价%s元' % (c['title'], yuan(price)), '4')
    return yuan(price)

@api('1023')
def accept_bid(j, f):
    u, c = own_car(j, '1')
    t = top_checked(j, c)
    t['status'] = 1
    c.update(state='2', buyer=t['user'], deal_bid=t['id'], deal_price=t['price'])
    for car_id, uid in [k for k in HOLDS if k[0] == c['id'] and k[1] != t['user']]:
        release(car_id, uid, '退还保证金:' + c['title'])
    notify(t['user'], c, '车主已接受您对《%s》的出价%s元,请在我的订单中确认' % (c['title'], yuan(t['price'])), '2')
    return ''

@api('1077')
def refuse_bid(j, f):
    u, c = own_car(j, '1')
    t = top_checked(j, c)
    for b in bids_of(c):
        if b['user'] == t['user']:
            b['status'] = 2
    release(c['id'], t['user'], '退还保证金:' + c['title'])
    if t['price'] > c['presell'] and (c['id'], u['id']) in HOLDS:
        earn(USERS[t['user']], HOLDS.pop((c['id'], u['id'])), '车主拒绝成交的赔偿:' + c['title'])
    notify(t['user'], c, '车主拒绝了您对《%s》的出价%s元' % (c['title'], yuan(t['price'])), '3')
    return ''

@api('1043')
def my_orders(j, f):
    uid, state = user(j)['id'], arg(j, 'state')
    if state == '2':
        pick = lambda c: c['state'] == '1' and any(b['user'] == uid for b in bids_of(c))
    else:
        pick = lambda c: c['state'] == '2' and c['buyer'] == uid and c['confirmed'] == (state != '1')
    rows = []
    for c in reversed(CARS.values()):
        if pick(c):
            mine = next((b['id'] for b in bids_of(c, (0, 1)) if b['user'] == uid), '')
            rows.append(dict(car_row(c), order_id=c['deal_bid'] or mine))
    return page(rows, j)

@api('1061')
def confirm_order(j, f):
    u, i = user(j), arg(j, 'Id')
    c = next((c for c in CARS.values() if c['state'] == '2' and c['buyer'] == u['id'] and not c['confirmed']
              and i in (c['id'], c['deal_bid'])), None)
    if c is None:
        raise Fail('该订单不存在')
    c['confirmed'] = True
    release(c['id'], u['id'], '退还保证金:' + c['title'])
    notify(c['user'], c, '买家已确认《%s》的订单' % c['title'], '5')
    return ''

@api('1045')
def footprints(j, f):
    uid = user(j)['id']
    return page([car_row(CARS[i]) for i in FOOT.get(uid, []) if i in CARS], j)

@api('1059')
def footprints_delete(j, f):
    uid, ids = user(j)['id'], {i.strip() for i in arg(j, 'Id').split(',')}
    FOOT[uid] = [i for i in FOOT.get(uid, []) if i not in ids]
    return ''

@api('1066')
def messages(j, f):
    uid = user(j, 'user_id', 'userId')['id']
    return page([dict({k: m[k] for k in ('id', 'content', 'add_time', 'type', 'read', 'bidding_id')},
                      is_being='1' if m['bidding_id'] in CARS else '0')
                 for m in reversed(MSGS.values()) if m['user'] == uid], j)

@api('1075')
def message_read(j, f):
    u, m = user(j), MSGS.get(arg(j, 'Id'))
    if m is None or m['user'] != u['id']:
        raise Fail('该消息不存在')
    m['read'] = '1'
    return ''

# ---- rankings ----
def ranking(j, metric, one, many, field):
    users = sorted(USERS.values(), key=lambda u: (-metric(u), int(u['id'])))
    order = {u['id']: str(n + 1) for n, u in enumerate(users)}
    row = lambda u: {'id': u['id'], 'username': u['username'], 'icon': u['icon'], field: str(metric(u)),
                     'order': order[u['id']]}
    me = USERS.get(arg(j, 'userId'))
    mine = row(me) if me else {'id': arg(j, 'userId'), 'username': '', 'icon': '', field: '0', 'order': ''}
    return {one: mine, many: page([row(u) for u in users if metric(u) > 0], j, empty_ok=True)}

def flowers_to(u):
    return sum(x['num'] for x in FLOWERS.values() if x['to'] == u['id'])

@api('1030')
def rank_received(j, f):
    return ranking(j, flowers_to, 'tice', 'notice', 'received')

@api('1031')
def rank_sales(j, f):
    return ranking(j, lambda u: sum(c['user'] == u['id'] and c['state'] == '2' for c in CARS.values()),
                   'sale', 'sales', 'sales')

@api('1082')
def rank_sent(j, f):
    return ranking(j, lambda u: sum(x['num'] for x in FLOWERS.values() if x['user'] == u['id']),
                   'sen', 'send', 'send_flower')

@api('1083')
def rank_bought(j, f):
    return ranking(j, lambda u: sum(c['buyer'] == u['id'] and c['state'] == '2' for c in CARS.values()),
                   'buy', 'buys', 'buy_car')

# ---- say posts ----
@api('1011')
def post_say(j, f):
    u, title, blank = user(j), arg(j, 'title'), arg(j, 'blank')
    if not title:
        raise Fail('请填写标题')
    items = issue(f)
    if not blank and not any(x['img'] or x['content'] for x in items):
        raise Fail('请编辑')
    i = nid('post')
    POSTS[i] = dict(id=i, user=u['id'], title=title, blank=blank, issue=items, pv=0, add_time=now())
    return i

@api('1003')
def say_list(j, f):
    viewer, kind = arg(j, 'userId'), arg(j, 'type')
    rows = [post_row(p, viewer) for p in reversed(POSTS.values())]
    if kind == '1':
        rows.sort(key=lambda r: -sum(int(r[k]) for k in ('praise_num', 'com_num', 'flower_num', 'pv')))
    elif kind == '3':
        rows = [r for r in rows if r['att_status']]
    return page(rows, j)

@api('1004')
def say_detail(j, f):
    p = post(j)
    p['pv'] += 1
    row = post_row(p, arg(j, 'userId'))
    return dict(row, attention=str(row['att_status']))

@api('1005')
def comment_list(j, f):
    pid = post(j)['id']
    return page([dict(id=c['id'], user_id=c['user'], username=USERS[c['user']]['username'],
                      icon=USERS[c['user']]['icon'], content=c['content'], add_time=c['add_time'])
                 for c in reversed(COMMENTS.values()) if c['post'] == pid], j)

@api('1006')
def comment_add(j, f):
    u, p, text = user(j), post(j), arg(j, 'content')
    if not text:
        raise Fail('请输入评论内容')
    i = nid('comment')
    COMMENTS[i] = dict(id=i, post=p['id'], user=u['id'], content=text, add_time=now())
    return post_row(p)['com_num']

@api('1007')
def praise(j, f):
    u, p = user(j), post(j)
    if (u['id'], p['id']) in PRAISES:
        raise Fail('您已经点过赞了')
    PRAISES[(u['id'], p['id'])] = now()
    return post_row(p)['praise_num']

@api('1009')
def give_flower(j, f):
    u, p = user(j), post(j)
    n = count(arg(j, 'num') or '1', '请选择鲜花数量')
    if p['user'] == u['id']:
        raise Fail('不能给自己送花')
    if any(x['post'] == p['id'] and x['user'] == u['id'] for x in FLOWERS.values()):
        raise Fail('您送过花了')
    if u['flower'] < n:
        raise Fail('鲜花数量不足')
    a = USERS[p['user']]
    u['flower'] -= n
    a['flower'] += n
    i = nid('flower')
    FLOWERS[i] = dict(id=i, post=p['id'], user=u['id'], to=a['id'], num=n, add_time=now())
    log(u, '送给%s的鲜花' % (a['username'] or '用户'), '2', '4', 0, n, other=a, flower_id=i)
    log(a, '收到%s送的鲜花' % (u['username'] or '用户'), '1', '2', 0, n, other=u, flower_id=i)
    return post_row(p)['flower_num']

@api('1008')
def flower_list(j, f):
    pid = arg(j, 'talk_id')
    return [dict(id=x['id'], talk_id=pid, user_id=x['user'], userid=x['user'], num=str(x['num']),
                 username=USERS[x['user']]['username'], icon=USERS[x['user']]['icon'], add_time=x['add_time'])
            for x in reversed(FLOWERS.values()) if x['post'] == pid]

@api('1050')
def report(j, f):
    u, p, reason = user(j), post(j), arg(j, 'reason')
    if not reason:
        raise Fail('请选择举报原因')
    i = nid('report')
    REPORTS[i] = dict(id=i, user=u['id'], post=p['id'], reason=reason, add_time=now())
    return ''

@api('1055')
def say_delete(j, f):
    u, p = user(j), post(j)
    if p['user'] != u['id']:
        raise Fail('只能删除自己的说说')
    for c in [c for c in COMMENTS.values() if c['post'] == p['id']]:
        del COMMENTS[c['id']]
    for k in [k for k in PRAISES if k[1] == p['id']]:
        del PRAISES[k]
    del POSTS[p['id']]
    return ''

@api('1034')
def my_says(j, f):
    uid = user(j)['id']
    return page([post_row(p, uid) for p in reversed(POSTS.values()) if p['user'] == uid], j)

@api('1044')
def my_praise(j, f):
    uid = user(j)['id']
    return page([post_row(POSTS[k[1]], uid) for k in reversed(list(PRAISES)) if k[0] == uid and k[1] in POSTS], j)

@api('1060')
def my_praise_delete(j, f):
    uid = user(j)['id']
    for i in arg(j, 'Id').split(','):
        PRAISES.pop((uid, i.strip()), None)
    return ''

# ---- users and follows ----
def fans(u):
    return sum(k[1] == u['id'] for k in FOLLOWS)

@api('1053')
def follow(j, f):
    u, t = user(j), user(j, 'attention_id')
    if t is u:
        raise Fail('不能关注自己')
    key = (u['id'], t['id'])
    if FOLLOWS.pop(key, None) is None:
        FOLLOWS[key] = now()
    return dict(att_status='1' if key in FOLLOWS else '0', fans_num=str(fans(t)))

@api('1047')
def follow_list(j, f):
    uid = user(j)['id']
    return page([dict(id=t, username=USERS[t]['username'], icon=USERS[t]['icon'])
                 for a, t in reversed(list(FOLLOWS)) if a == uid], j)

@api('1039')
def user_page(j, f):
    viewer, t = arg(j, 'userId'), user(j, 'attention_id')
    intro = dict(id=t['id'], username=t['username'], icon=t['icon'], area=t['area'], sex=t['sex'],
                 flower=str(t['flower']), fans_num=str(fans(t)), att_status='1' if (viewer, t['id']) in FOLLOWS else '0',
                 attention_num=str(sum(k[0] == t['id'] for k in FOLLOWS)))
    rows = [car_row(c) for c in reversed(CARS.values()) if c['user'] == t['id'] and (c['state'] != '4' or viewer == t['id'])]
    return dict(intro=intro, Bid=page(rows, j, empty_ok=True))

@api('1040')
def user_says(j, f):
    viewer, t = arg(j, 'userId'), user(j, 'attention_id')
    return dict(talk=page([post_row(p, viewer) for p in reversed(POSTS.values()) if p['user'] == t['id']], j))

# ---- WeChat OAuth stand-in ----
def sha(s):
    return hashlib.sha1(s.encode()).hexdigest()

def oauth(path, q):
    if path == '/sns/oauth2/access_token':
        code = q.get('code', '')
        if not code:
            return dict(errcode=40029, errmsg='invalid code')
        oid = 'o' + sha('openid:' + code)[:27]
        return dict(access_token=sha('token:' + oid), expires_in=7200, refresh_token=sha('refresh:' + oid),
                    openid=oid, scope='snsapi_userinfo', unionid='u' + sha('union:' + oid)[:27])
    if path == '/sns/userinfo':
        oid = q.get('openid', '')
        if not oid or q.get('access_token') != sha('token:' + oid):
            return dict(errcode=40001, errmsg='invalid credential, access_token is invalid')
        n = int(sha(oid)[:8], 16)
        city = CITIES[n % len(CITIES)]
        return dict(openid=oid, nickname='微信用户' + oid[-4:], sex=1 + n % 2, language='zh_CN', city=city['diqu'],
                    province=PROV.get(city['pid'], ''), country='中国', headimgurl='%s/avatar/%s.png' % (FILES, oid),
                    privilege=[], unionid='u' + sha('union:' + oid)[:27])
    return dict(errcode=40066, errmsg='invalid url')

# ---- HTTP ----
def png(rgb, size=64):
    """A solid-colour PNG (placeholder art for logos and avatars)."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    raw = (b'\x00' + bytes(rgb) * size) * size
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

def html_page(path):
    m = re.search(r'/(index_details|talk_info)/id/(\w+)', path)
    title, text = '关于', '车辆竞拍与车友说说:发布车辆、出价竞拍、分享用车心得。'
    if m and m.group(1) == 'index_details' and m.group(2) in CARS:
        c = CARS[m.group(2)]
        title, text = c['title'], '%s / %s / %s公里 当前价%s元' % (c['model'], c['reg_time'], c['road_haul'], yuan(price_of(c)))
    elif m and m.group(2) in POSTS:
        title, text = POSTS[m.group(2)]['title'], POSTS[m.group(2)]['blank']
    esc = lambda s: s.replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;')
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head>'
            '<body><h1>%s</h1><p>%s</p></body></html>' % (esc(title), esc(title), esc(text))).encode()

class Form:
    """The fields of a urlencoded or multipart body, in order: (name, text or None, (filename, type, bytes) or None)."""
    def __init__(self, ctype, body):
        self.parts = []
        m = re.search(r'boundary="?([^";]+)"?', ctype)
        if ctype.lower().startswith('multipart/form-data') and m:
            for chunk in body.split(b'--' + m.group(1).encode())[1:]:
                if chunk.startswith(b'--'):
                    break
                head, _, data = chunk.partition(b'\r\n\r\n')
                data = data[:-2] if data.endswith(b'\r\n') else data
                name = re.search(rb'\bname="([^"]*)"', head)
                fname = re.search(rb'filename="([^"]*)"', head)
                ptype = re.search(rb'(?i)content-type:\s*([^\r\n]+)', head)
                if not name:
                    continue
                if fname:
                    fl = (fname.group(1).decode('utf-8', 'replace'), ptype.group(1).decode() if ptype else '', data)
                    self.parts.append((name.group(1).decode(), None, fl))
                else:
                    self.parts.append((name.group(1).decode(), data.decode('utf-8', 'replace'), None))
        else:
            self.parts = [(k, v, None) for k, v in parse_qsl(body.decode('utf-8', 'replace'), keep_blank_values=True)]

    def text(self, name):
        return next((t for n, t, _ in self.parts if n == name and t is not None), None)

    def file(self, name):
        return next((fl for n, _, fl in self.parts if n == name and fl), None)

    def indexed(self, base):
        """Values of base[0], base[1], ... (then base[] in order): text, or a file tuple."""
        found = []
        for pos, (n, t, fl) in enumerate(self.parts):
            m = re.fullmatch(re.escape(base) + r'\[(\d*)\]', n)
            if m:
                found.append((int(m.group(1)) if m.group(1) else 10 ** 9 + pos, fl or t))
        return [v for _, v in sorted(found, key=lambda x: x[0])]

def reply(code, msg, data):
    return {'resCode': code, 'resMsg': msg, 'resData': '' if data is None else data}

def call(form):
    code, raw = form.text('code') or '', form.text('json') or ''
    try:
        j = json.loads(raw) if raw.strip() else {}
    except ValueError:
        j = {}
    j = j if isinstance(j, dict) else {}
    fn = API.get(code)
    if fn is None:
        out = reply('0', '未知的接口代码: %s' % code, '')
    else:
        with LOCK:
            try:
                out = reply('1', '成功', fn(j, form))
            except Fail as e:
                out = reply(e.code, e.msg, e.data)
            except Exception:
                traceback.print_exc()
                out = reply('0', '服务器内部错误', '')
    sys.stderr.write('[server] %s -> %s %s\n' % (code, out['resCode'], out['resMsg']))
    return out

class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    tls_host = None

    def log_message(self, fmt, *args):
        pass

    def target(self):
        """(path, query) from an absolute URL (proxy style) or an origin-form path."""
        s = urlsplit(self.path)
        return s.path or '/', s.query

    def body(self):
        if 'chunked' in (self.headers.get('Transfer-Encoding') or '').lower():
            out = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if not size:
                    while self.rfile.readline() not in (b'\r\n', b'\n', b''):
                        pass
                    return out
                out += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def send(self, status, ctype, data):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(data)

    def send_json(self, obj, status=200):
        self.send(status, 'application/json; charset=utf-8', json.dumps(obj, ensure_ascii=False).encode())

    def do_CONNECT(self):
        if CTX is None:
            return self.send(502, 'text/plain', b'no certificate for TLS')
        self.send_response(200, 'Connection established')
        self.end_headers()
        self.wfile.flush()
        try:
            tls = CTX.wrap_socket(self.connection, server_side=True)
        except (ssl.SSLError, OSError):
            self.close_connection = True
            return
        self.connection = self.request = tls
        self.rfile, self.wfile = tls.makefile('rb'), tls.makefile('wb')
        self.tls_host = self.path.split(':')[0]

    def finish(self):
        super().finish()
        if self.tls_host is not None:
            try:
                self.connection.close()
            except OSError:
                pass

    def do_POST(self):
        path, _ = self.target()
        form = Form(self.headers.get('Content-Type') or '', self.body())
        if path.endswith('/Compay/test'):         # AdvanceActivity's withdrawal: form user_id, money
            with LOCK:
                try:
                    out = dict(code='1', info='提现成功', balance=withdraw(user({'userId': form.text('user_id')}),
                                                                       form.text('money') or ''))
                except Fail as e:
                    out = dict(code='0', info=e.msg)
            self.send_json(out)
        elif '/Api/' in path:
            self.send_json(call(form))
        else:
            self.send_json(reply('0', '没有这个地址: ' + path, ''), 404)

    def do_GET(self):
        path, query = self.target()
        m = re.fullmatch(r'/upload/([\w.\-]+)', path)
        if path.startswith('/sns/'):
            self.send_json(oauth(path, {k: v[0] for k, v in parse_qs(query).items()}))
        elif m and m.group(1) in UPLOADS:
            data, ctype = UPLOADS[m.group(1)]
            self.send(200, ctype, data)
        elif m:
            self.send(404, 'text/plain', b'no such upload')
        elif re.fullmatch(r'/(logo|avatar)/[\w.\-]+\.png', path):
            color = next((b['color'] for b in DATA['brands'] if path == '/logo/%s.png' % b['brands_id']),
                         '#' + sha(path)[:6])
            self.send(200, 'image/png', png(bytes.fromhex(color[1:7])))
        else:
            self.send(200, 'text/html; charset=utf-8', html_page(path))

    do_HEAD = do_GET

def main():
    global CTX
    ap = argparse.ArgumentParser(description='In-memory backend and WeChat OAuth stand-in for the app.')
    ap.add_argument('--port', type=int, required=True)
    ap.add_argument('--dir', required=True, help='folder holding cert.pem and key.pem (TLS for CONNECT)')
    ap.add_argument('--watch-pid', type=int, help='exit when this process is gone')
    a = ap.parse_args()
    cert, key = os.path.join(a.dir, 'cert.pem'), os.path.join(a.dir, 'key.pem')
    if os.path.exists(cert) and os.path.exists(key):
        CTX = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        CTX.load_cert_chain(cert, key)
    srv = ThreadingHTTPServer(('127.0.0.1', a.port), Handler)
    if a.watch_pid:
        def watch():
            while True:
                time.sleep(1)
                try:
                    os.kill(a.watch_pid, 0)
                except ProcessLookupError:
                    os._exit(0)
                except PermissionError:
                    pass
        threading.Thread(target=watch, daemon=True).start()
    print('server.py ready on 127.0.0.1:%d' % srv.server_address[1], flush=True)
    srv.serve_forever()

if __name__ == '__main__':
    main()
